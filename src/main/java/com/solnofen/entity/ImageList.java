/*
 * Plain holder that pairs an article id with its banner image.
 */
package com.solnofen.entity;

/** 资讯首页的广告图 */
public class ImageList {
	/** 文章 id */
	public int id;
	public String image;
}
