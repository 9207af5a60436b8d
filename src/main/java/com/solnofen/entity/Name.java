/*
 * Serializable, so it can be put in an Intent extra or a Bundle; serialVersionUID is fixed at 1.
 */
package com.solnofen.entity;

import java.io.Serializable;

/** {id, name}：分类、科室、城市、职称、标签等 */
public class Name implements Serializable {
	private static final long serialVersionUID = 1L;
	public int id;
	public String name;

	public Name() {
	}

	public Name(int id, String name) {
		this.id = id;
		this.name = name;
	}
}
