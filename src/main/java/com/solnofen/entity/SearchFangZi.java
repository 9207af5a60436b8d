/*
 * Search result fields kept public, with id held as a String.
 */
package com.solnofen.entity;

public class SearchFangZi {
	public String id;
	/** 介绍 */
	public String description;
	/** 方子名称 */
	public String title;
	/** 由什么组成 */
	public String items;
	public String categoryItemName;
}
