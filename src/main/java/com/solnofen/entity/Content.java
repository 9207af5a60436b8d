/*
 * Holds image and text strings; toString reports only text and img.
 */
package com.solnofen.entity;

public class Content {
	public String img;
	public String image;
	public String text;
	public String content;

	@Override
	public String toString() {
		return "Test [text=" + text + ", img=" + img + "]";
	}
}
