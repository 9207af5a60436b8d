/*
 * Plain holder mixing server display strings with local-table counts; mainPostCount and
 * mainpostCount differ only in letter case.
 */
package com.solnofen.entity;

/** 社区 */
public class Community {
	/** 本地表的 _id */
	public int clientId;
	public int id;
	public String name;
	/** 图标 url */
	public String snapshot;
	/** 主贴数、粉丝数（直接显示，所以是字符串） */
	public String mainPostCount;
	public String fansCount;
	/** 最新主贴的简介 */
	public String post_briefContent;
	/** 是否已订阅 */
	public boolean subscribed;
	/** 本地表 community 的主贴数和最新主贴 */
	public int mainpostCount;
	public String lastMainpost;
}
