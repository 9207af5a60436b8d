package com.solnofen.community;

/**
 * Flags are independent booleans, so one post can carry several.
 */
public class TopTie {
	
	
	public long	id;		//	long	是	接口通知ID
	public boolean notice;		//	boolean		是否被置为公告
	public boolean digest;		//	boolean		是否被置为精华
	public boolean essence;		//	boolean		是否被置为仓库
	public boolean hotTopic;		//	boolean		是否被置为热点
	public boolean newest;		//	boolean		是否按时间排序
	public String		title;		//类型标题 string	是	标题
	
}
