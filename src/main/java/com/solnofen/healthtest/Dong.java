/*
 * Mutable holder for one grid entry: two icon resources, a name and a count.
 */
package com.solnofen.healthtest;

public class Dong {
	public Dong() {

	}

	public Dong(int iconId, String name, int number) {
		this.iconId = iconId;
		this.name = name;
		this.number = number;
	}

	public int iconId;
	public int icon_pId;
	public String name;
	public int number;
}
