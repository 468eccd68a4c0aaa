/*
 * Stand-in of the myTarget SDK (not in this repository): five stars in a row, as tall as its
 * height, filled gold up to the rating (a part star partly) and grey beyond it.
 */
package com.my.target.core.ui.drawables;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;

public class StarsDrawable extends Drawable {
	public static final int STARS = 5;

	private final Paint filled = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint empty = new Paint(Paint.ANTI_ALIAS_FLAG);
	private float rating;
	private float starsPadding;
	private int height;

	public StarsDrawable() {
		filled.setColor(Color.rgb(255, 180, 0));
		empty.setColor(Color.LTGRAY);
	}

	public void setRating(float value) {
		rating = Math.max(0, Math.min(STARS, value));
		invalidateSelf();
	}

	public float getRating() {
		return rating;
	}

	public void setStarsPadding(float padding) {
		starsPadding = padding;
		invalidateSelf();
	}

	public void setHeight(int value) {
		height = value;
	}

	public int getHeight() {
		return height;
	}

	/** Five stars as wide as they are high, with the padding between them. */
	public int getWidth() {
		return Math.round(STARS * height + (STARS - 1) * starsPadding);
	}

	@Override
	public void draw(Canvas canvas) {
		for (int i = 0; i < STARS; i++) {
			float left = getBounds().left + i * (height + starsPadding);
			Path star = star(left, getBounds().top, height);
			canvas.drawPath(star, empty);
			float fill = Math.max(0, Math.min(1, rating - i));
			if (fill > 0) {
				canvas.save();
				canvas.clipRect(left, getBounds().top, left + fill * height, getBounds().top + height);
				canvas.drawPath(star, filled);
				canvas.restore();
			}
		}
	}

	private static Path star(float left, float top, float size) {
		Path path = new Path();
		float cx = left + size / 2;
		float cy = top + size / 2;
		for (int point = 0; point < 10; point++) {
			double angle = Math.PI / 2 + point * Math.PI / 5;
			float radius = point % 2 == 0 ? size / 2 : size / 5;
			float x = cx + (float) (radius * Math.cos(angle));
			float y = cy - (float) (radius * Math.sin(angle));
			if (point == 0) {
				path.moveTo(x, y);
			} else {
				path.lineTo(x, y);
			}
		}
		path.close();
		return path;
	}

	@Override
	public void setAlpha(int alpha) {
		filled.setAlpha(alpha);
		empty.setAlpha(alpha);
	}

	@Override
	public void setColorFilter(ColorFilter colorFilter) {
		filled.setColorFilter(colorFilter);
		empty.setColorFilter(colorFilter);
	}

	@Override
	public int getOpacity() {
		return PixelFormat.TRANSLUCENT;
	}
}
