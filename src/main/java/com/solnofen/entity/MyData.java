/*
 * Plain name/value pair, set through its only constructor.
 */
package com.solnofen.entity;

/** 个人资料的一行：名称和值 */
public class MyData {
	public String name;
	public String value;

	public MyData(String name, String value) {
		this.name = name;
		this.value = value;
	}
}
