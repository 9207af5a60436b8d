/*
 * Groups Subscribe entries with a NewsTag; being non-static, NewsTag needs an enclosing instance.
 */
package com.solnofen.entity;

import java.util.List;

public class SubscribeNewsInfo {

	public List<Subscribe> news;

	public NewsTag tag;

	public class NewsTag {
		public int id;
		/** 是否已经订阅 */
		public boolean subscribed;
		public String name;
	}
}
