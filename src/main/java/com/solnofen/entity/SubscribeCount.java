/*
 * Wrapper with one public int field holding a total count.
 */
package com.solnofen.entity;

public class SubscribeCount {
	/** 返回某个订阅下的订阅数 */
	public int totalCount;
}
