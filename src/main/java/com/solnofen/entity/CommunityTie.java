/*
 * Holder for one main post in a community list. Title and brief content are private so that their
 * getters can turn null into an empty string, which lets views set the text without null checks.
 */
package com.solnofen.entity;

import java.util.List;

/** 社区主贴（列表项） */
public class CommunityTie {
	public int id;
	/** 发帖用户 userid */
	public String userid;
	/** 用户头像 */
	public String snapshot;
	public String nickName;
	/** 精华帖 */
	public boolean essence;
	private String title;
	private String briefContent;
	public long createtime;
	public int replyCount;
	public int likeCount;
	public boolean liked;
	/**
	 * Can be null; nothing in this class initialises it.
	 */
	public List<Image> images;

	/** 没有标题时为空串 */
	public String getTitle() {
		return title == null ? "" : title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	/** 没有简介时为空串 */
	public String getBriefContent() {
		return briefContent == null ? "" : briefContent;
	}

	public void setBriefContent(String briefContent) {
		this.briefContent = briefContent;
	}

	public int getReplyCount() {
		return replyCount;
	}

	public int getLikeCount() {
		return likeCount;
	}
}
