/*
 * Wraps one EMMessage together with a list of alert strings; the one-argument constructor leaves
 * alerts null, so readers must check it before iterating.
 */
package com.solnofen.entity;

import com.easemob.chat.EMMessage;

import java.util.List;

/** 特殊处理。包含查询到的脏字过滤提示 */
public class ChatRecords {
	public EMMessage message;
	public List<String> alerts;
	
	public ChatRecords(EMMessage message) {
		super();
		this.message = message;
	}
	public ChatRecords(EMMessage message , List<String> alerts ) {
		super();
		this.message = message;
		this.alerts = alerts;
	}
	@Override
	public String toString() {
		return "ChatRecords [message=" + message + ", alerts=" + alerts + "]";
	}
	
	
}
