/*
 * Stand-in of the belbelix SDK's VAST part (not in this repository): picks the companion with a
 * resource that fits the screen, the largest of those.
 */
package com.belbelix.sdk.vast.domain;

import android.content.Context;
import android.text.TextUtils;
import android.util.DisplayMetrics;

import java.util.List;

public class CompanionAdPicker implements Companion.Picker {
	private final int screenWidth;
	private final int screenHeight;

	public CompanionAdPicker(Context context) {
		DisplayMetrics metrics = context.getResources().getDisplayMetrics();
		screenWidth = Math.max(metrics.widthPixels, metrics.heightPixels);
		screenHeight = Math.min(metrics.widthPixels, metrics.heightPixels);
	}

	@Override
	public Companion pick(List<Companion> companions) {
		Companion best = null;
		for (Companion companion : companions) {
			boolean fits = companion.width <= screenWidth && companion.height <= screenHeight;
			if (!TextUtils.isEmpty(companion.resourceUrl) && fits
					&& (best == null || companion.width * companion.height > best.width * best.height)) {
				best = companion;
			}
		}
		return best;
	}
}
