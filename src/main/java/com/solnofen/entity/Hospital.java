/*
 * Serializable hospital summary; the fixed serialVersionUID keeps stored instances readable while
 * the fields stay compatible.
 */
package com.solnofen.entity;

import java.io.Serializable;

public class Hospital implements Serializable {
	/** 医院名 */
	public String name;
	/** 图片 */
	public String snapshot;
	/** 地址 */
	public String address;
	/** 平均分 */
	public float sumScore;
	/** 距离 */
	public String distance;
	public int id;
	
	private static final long serialVersionUID = 1L;
}
