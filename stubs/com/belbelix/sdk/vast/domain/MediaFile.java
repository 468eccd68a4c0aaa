/*
 * Stand-in of the belbelix SDK's VAST part (not in this repository): a linear creative's media
 * file, with the ad it belongs to, the creative's click-through and its icons.
 */
package com.belbelix.sdk.vast.domain;

import java.util.List;

public class MediaFile {
	public enum Delivery {
		PROGRESSIVE, STREAMING
	}

	public final String url;
	public final Delivery delivery;
	public final String type;
	public final int width;
	public final int height;
	public final int bitrate;
	public final Ad ad;
	private final String clickThroughUrl;
	private final List<Icon> icons;

	public MediaFile(String url, Delivery delivery, String type, int width, int height, int bitrate, Ad ad,
			String clickThroughUrl, List<Icon> icons) {
		this.url = url;
		this.delivery = delivery;
		this.type = type;
		this.width = width;
		this.height = height;
		this.bitrate = bitrate;
		this.ad = ad;
		this.clickThroughUrl = clickThroughUrl;
		this.icons = icons;
	}

	public String getClickThroughUrl() {
		return clickThroughUrl;
	}

	public Icon pickIcon(Icon.Picker picker) {
		if (icons.isEmpty()) {
			return null;
		}
		return picker == null ? icons.get(0) : picker.pick(icons);
	}

	public Companion pickCompanion(Companion.Picker picker) {
		return Companion.pick(ad.companions, picker);
	}
}
