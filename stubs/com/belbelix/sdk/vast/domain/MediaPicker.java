/*
 * Stand-in of the belbelix SDK's VAST part (not in this repository): picks the media file to play.
 * It plays video the device can decode (MP4, 3GPP, WebM) from a URL, prefers progressive over
 * streaming delivery, then the size closest to the screen's.
 */
package com.belbelix.sdk.vast.domain;

import android.content.Context;
import android.text.TextUtils;
import android.util.DisplayMetrics;

import java.util.Arrays;
import java.util.List;

public class MediaPicker implements MediaFiles.Picker {
	private static final List<String> SUPPORTED = Arrays.asList("video/mp4", "video/3gpp", "video/webm");

	private final int screenArea;

	public MediaPicker(Context context) {
		DisplayMetrics metrics = context.getResources().getDisplayMetrics();
		screenArea = metrics.widthPixels * metrics.heightPixels;
	}

	@Override
	public boolean isSupported(MediaFile mediaFile) {
		return !TextUtils.isEmpty(mediaFile.url) && SUPPORTED.contains(mediaFile.type);
	}

	@Override
	public int compare(MediaFile a, MediaFile b) {
		if (a.delivery != b.delivery) {
			return a.delivery == MediaFile.Delivery.PROGRESSIVE ? -1 : 1;
		}
		return Long.compare(Math.abs((long) a.width * a.height - screenArea), Math.abs((long) b.width * b.height - screenArea));
	}
}
