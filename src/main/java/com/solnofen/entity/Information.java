/*
 * Article list item with id, title and brief text behind accessors, plus a public image field.
 * TodayAdapter and its subclasses use getId as the row id.
 */
package com.solnofen.entity;

/** 资讯（文章列表项） */
public class Information {
	private int id;
	private String title;
	private String briefcontent;
	/** 缩略图 */
	public String image;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getBriefcontent() {
		return briefcontent;
	}

	public void setBriefcontent(String briefcontent) {
		this.briefcontent = briefcontent;
	}
}
