/*
 * A single recursive type serves both levels; tags holds child rows of this same type.
 */
package com.solnofen.entity;

import java.util.List;

/** 订阅分类及其标签：分类有 classification 和 tags，标签有 id、name、subscribed */
public class SubscribeList {
	public int id;
	public String name;
	public boolean subscribed;
	public Name classification;
	public List<SubscribeList> tags;
}
