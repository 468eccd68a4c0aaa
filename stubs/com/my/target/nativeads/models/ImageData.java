/* Stand-in of the myTarget SDK (not in this repository): an ad image: its URL, its size and, once loaded, its bitmap. */
package com.my.target.nativeads.models;

import android.graphics.Bitmap;

public class ImageData {
	private final String url;
	private final int width;
	private final int height;
	private Bitmap bitmap;

	public ImageData(String url, int width, int height) {
		this.url = url;
		this.width = width;
		this.height = height;
	}

	public String getUrl() {
		return url;
	}

	public int getWidth() {
		return width;
	}

	public int getHeight() {
		return height;
	}

	public Bitmap getBitmap() {
		return bitmap;
	}

	public void setBitmap(Bitmap image) {
		bitmap = image;
	}
}
