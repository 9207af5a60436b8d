package com.solnofen.entity;

/**
 * Plain holder; time stays a formatted string and is not parsed here.
 */
public class SiXinMiShu {
	public int mainpostId;// "mainpostId":152,
	public String userid;// 用户id
	public String content;// 内容
	public String time;// "time":"2016-01-11 14:42:10",
	public int type;// "type":1
}
