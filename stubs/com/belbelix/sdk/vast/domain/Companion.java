/* Stand-in of the belbelix SDK's VAST part (not in this repository): a companion ad. */
package com.belbelix.sdk.vast.domain;

import java.util.List;

public class Companion {
	public interface Picker {
		Companion pick(List<Companion> companions);
	}

	public final int width;
	public final int height;
	public final String resourceUrl;
	public final String clickThroughUrl;
	public final List<String> clickTrackingUrls;
	public final List<String> creativeViewTrackingUrls;
	public final List<String> trackingUrls;

	public Companion(int width, int height, String resourceUrl, String clickThroughUrl, List<String> clickTrackingUrls,
			List<String> creativeViewTrackingUrls, List<String> trackingUrls) {
		this.width = width;
		this.height = height;
		this.resourceUrl = resourceUrl;
		this.clickThroughUrl = clickThroughUrl;
		this.clickTrackingUrls = clickTrackingUrls;
		this.creativeViewTrackingUrls = creativeViewTrackingUrls;
		this.trackingUrls = trackingUrls;
	}

	static Companion pick(List<Companion> companions, Picker picker) {
		if (companions.isEmpty()) {
			return null;
		}
		return picker == null ? companions.get(0) : picker.pick(companions);
	}
}
