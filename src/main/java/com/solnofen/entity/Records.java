/*
 * Pairs an id and a list index with an arbitrary map of values.
 */
package com.solnofen.entity;

import java.util.Map;

public class Records {
	public int id; // 就诊人ID
	public int index; // 列表索引
	public Map<String, Object> value;
	
	public Records() {
		
	}
	
	public Records(int id) {
		this.id = id;
	}
}
