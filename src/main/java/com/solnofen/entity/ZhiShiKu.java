/*
 * Public fields with a list of NewsClassify segments; no behaviour of its own.
 */
package com.solnofen.entity;

import java.util.List;

/** 知识库 */
public class ZhiShiKu {
	public int id;
	public String department;
	public String recommendedMedicine;
	/** 病种名 */
	public String group;
	/** 简介 */
	public String displayTitle;
	public List<NewsClassify> segments;
}
