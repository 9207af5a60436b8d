package com.solnofen.entity;

import java.util.List;

public class Article {
	public int id;// 文章ID
	public String title;// 文章标题
	public String briefContent;// 简介
	public String author;// 作者
	public String source;// 来源
	public String tags;// 关键字
	public String category;// 分类
	public String image;// 缩略图
	public long createtime;// 创建时间
	public long updatetime;// 更新时间
	/**
	 * The body is an ordered list of Content blocks; there is no single text field.
	 */
	public List<Content> content;// 内容
	public boolean favorited;// 收藏
	public boolean liked;// 喜欢
	public String state;// 状态  目前有published：已发布， draft：草稿，未开放
}
