package com.solnofen.entity;

/** 资讯 */
public class HotMessage {
	/**
	 * Trailing comments give sample server values, such as id 2.
	 */
	public int id;// "id":2,
	public String title;// 标题
	public String snapshot;// 缩略图
	public String description;// "description":"系统推荐",
	public int categoryItemId;// "categoryItemId":7,
	public String categoryItemName;// "categoryItemName":"健康"
	public int rootCategory;
}
