/*
 * Holder for an image in one of two forms. Each constructor fills only the pair of fields for its
 * own form and leaves the others at null or zero.
 */
package com.solnofen.entity;

import android.graphics.Bitmap;

/** 图片：服务器上的 {id, url}，或本地待上传的 bitmap 与 path（七牛的 key） */
public class Image {
	public int id;
	public String url;
	public String path;
	public Bitmap bitmap;

	public Image() {
	}

	public Image(Bitmap bitmap, String path) {
		this.bitmap = bitmap;
		this.path = path;
	}

	public Image(int id, String url) {
		this.id = id;
		this.url = url;
	}
}
