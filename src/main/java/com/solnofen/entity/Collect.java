/*
 * Favourite record kept as a bean with private fields behind getters and setters; clientId holds
 * the local table row id separately from id, and result applies only to self-test entries.
 */
package com.solnofen.entity;

/** 收藏：type 1 文章，2 帖子，3 自测结果 */
public class Collect {
	/** 本地表的 _id */
	private int clientId;
	private int id;
	private int type;
	/** 自测结果 */
	private int result;
	private long favTime;
	private String image;
	private String title;
	private String briefContent;

	public int getClientId() {
		return clientId;
	}

	public void setClientId(int clientId) {
		this.clientId = clientId;
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public int getType() {
		return type;
	}

	/**
	 * Accepts any int; nothing here limits it to 1, 2 or 3.
	 */
	public void setType(int type) {
		this.type = type;
	}

	public int getResult() {
		return result;
	}

	public void setResult(int result) {
		this.result = result;
	}

	public long getFavTime() {
		return favTime;
	}

	/**
	 * Kept as a long; this class fixes no unit for it.
	 */
	public void setFavTime(long favTime) {
		this.favTime = favTime;
	}

	public String getImage() {
		return image;
	}

	public void setImage(String image) {
		this.image = image;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getBriefContent() {
		return briefContent;
	}

	public void setBriefContent(String briefContent) {
		this.briefContent = briefContent;
	}
}
