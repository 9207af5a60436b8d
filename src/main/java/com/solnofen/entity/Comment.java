/*
 * Plain holder for one comment row, as bound by CommentAdapter.
 */
package com.solnofen.entity;

/** 评论（资讯评论、方子/揭证的使用心得） */
public class Comment {
	/** 评论人头像 */
	public String snapshot;
	public String nickName;
	public String content;
	public long createtime;
}
