/*
 * Holds an id, a name and a snapshot; toString prints all three.
 */
package com.solnofen.entity;

/** 功能分类 */
public class GnClassify {
	public int id;
	public String name;
	public String snapshot;

	@Override
	public String toString() {
		return "GnClassify [id=" + id + ", name=" + name + ", snapshot=" + snapshot + "]";
	}
}
