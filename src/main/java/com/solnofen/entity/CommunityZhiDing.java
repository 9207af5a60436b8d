package com.solnofen.entity;

/**
 * Plain holder; a type other than 1 or 2 is not rejected here.
 */
public class CommunityZhiDing {
	public long id;// 主贴Id
	public String stickySnapshot;// 主贴内容
	public int type;// 1为医圈 2为健康圈
}
