/*
 * Subscription entry with a nested Article list; replyCount and likeCount are Strings while
 * likeTime is a long.
 */
package com.solnofen.entity;

import java.util.List;

/** 订阅 */
public class Subscribe {
	public int id;
	public String title;
	public String source;
	public String briefContent;
	public String image;
	public boolean liked;
	public List<Article> news;
	public String tag;
	public long likeTime;// "likeTime": 1454549463000,
	public String replyCount;// "replyCount": "2",
	public String likeCount;// "likeCount": "1"
}
