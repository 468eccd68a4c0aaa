/* Stand-in of the myTarget SDK (not in this repository): an image view that keeps the bitmap it shows. */
package com.my.target.core.ui.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.widget.ImageView;

public class CacheImageView extends ImageView {
	private Bitmap bitmap;

	public CacheImageView(Context context) {
		super(context);
	}

	@Override
	public void setImageBitmap(Bitmap image) {
		bitmap = image;
		super.setImageBitmap(image);
	}

	public Bitmap getBitmap() {
		return bitmap;
	}
}
