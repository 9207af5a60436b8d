/*
 * Comment entry with nickname, long creation time, text and float score.
 */
package com.solnofen.entity;

public class HosComment {
	public String nickName;
	public long createtime;
	public String content;
	public float sumScore;
}
