/* Stand-in of the belbelix SDK's VAST part (not in this repository): an ad's impressions. */
package com.belbelix.sdk.vast.domain;

import java.util.List;

public class ImpressionList {
	public final List<Impression> impressions;

	public ImpressionList(List<Impression> impressions) {
		this.impressions = impressions;
	}
}
