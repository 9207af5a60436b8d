/*
 * Plain data holder for one red packet and its timestamps.
 */
package com.solnofen.personal;

public class RedPacketItem {

	public String userId ;
	public String phone ;
	public int id ;
	public int amount;
	public long createTime ;
	public long dueDate;// 到期时间
	
}
