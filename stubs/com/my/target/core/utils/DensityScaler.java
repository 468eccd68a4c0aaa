/*
 * Stand-in of the myTarget SDK (not in this repository): converts dp to pixels for a screen,
 * checks the API level, makes view ids, and gives buttons a background that shows when pressed.
 */
package com.my.target.core.utils;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Build;
import android.view.View;

public class DensityScaler {
	private final float density;

	public DensityScaler(Context context) {
		density = context.getResources().getDisplayMetrics().density;
	}

	/** dp in pixels, rounded to the nearest pixel. */
	public int dpToPx(int dp) {
		return Math.round(dp * density);
	}

	public static boolean isSdkAtLeast(int level) {
		return Build.VERSION.SDK_INT >= level;
	}

	public static int generateViewId() {
		return View.generateViewId();
	}

	/** normalColor normally, pressedColor while pressed. */
	public static void setButtonBackground(View button, int normalColor, int pressedColor) {
		StateListDrawable background = new StateListDrawable();
		background.addState(new int[] {android.R.attr.state_pressed}, new ColorDrawable(pressedColor));
		background.addState(new int[0], new ColorDrawable(normalColor));
		button.setBackground(background);
	}
}
