/* Stand-in of the belbelix SDK's VAST part (not in this repository): an industry icon of a linear creative. */
package com.belbelix.sdk.vast.domain;

import java.util.List;

public class Icon {
	public interface Picker {
		Icon pick(List<Icon> icons);
	}

	public final String program;
	public final int width;
	public final int height;
	public final String resourceUrl;
	public final String clickThroughUrl;
	public final List<String> clickTrackingUrls;
	public final List<String> viewTrackingUrls;

	public Icon(String program, int width, int height, String resourceUrl, String clickThroughUrl,
			List<String> clickTrackingUrls, List<String> viewTrackingUrls) {
		this.program = program;
		this.width = width;
		this.height = height;
		this.resourceUrl = resourceUrl;
		this.clickThroughUrl = clickThroughUrl;
		this.clickTrackingUrls = clickTrackingUrls;
		this.viewTrackingUrls = viewTrackingUrls;
	}
}
