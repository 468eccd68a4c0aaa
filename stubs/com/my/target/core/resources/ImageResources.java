/* Stand-in of the myTarget SDK (not in this repository): the bitmaps it draws, plain shapes: a dot, and a close button's cross. */
package com.my.target.core.resources;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

public class ImageResources {
	/** A filled circle of the colour, size pixels across. */
	public static Bitmap createBitmap(int size, int color) {
		Bitmap bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setColor(color);
		new Canvas(bitmap).drawCircle(size / 2f, size / 2f, size / 2f, paint);
		return bitmap;
	}

	/** A white cross on a dark grey circle, size pixels across. */
	public static Bitmap getCloseButtonBitmap(int size) {
		Bitmap bitmap = createBitmap(size, Color.DKGRAY);
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setColor(Color.WHITE);
		paint.setStrokeWidth(Math.max(2, size / 10f));
		Canvas canvas = new Canvas(bitmap);
		float a = size * 0.3f;
		float b = size * 0.7f;
		canvas.drawLine(a, a, b, b, paint);
		canvas.drawLine(a, b, b, a, paint);
		return bitmap;
	}
}
