package com.solnofen.entity;

import java.util.List;

public class TieDetails {
	public int id;// 主贴ID
	public String userid;// 发送用户userid
	public String snapshot;// 用户头像
	public String nickName;// 用户呢称
	public String content;// 主贴内容
	public List<Image> images;
	public long createtime;// 创建时间
	/** 是否自己的帖子 */
	public boolean owned;
	public int floor;// 楼层数
	public int replyCount;// 回复数
	/** 点赞数 */
	public int likeCount;// 点赞数
	/** 是否为楼主的帖子 */
	public boolean mainPostOwner;
	/** 该条评论是否被赞 */
	public boolean liked;
	/**
	 * Nested entry of the same type; null unless set, so code walking parents must stop at null.
	 */
	public TieDetails parent;

}
