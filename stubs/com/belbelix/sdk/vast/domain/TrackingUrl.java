/* Stand-in of the belbelix SDK's VAST part (not in this repository): a tracking URL for an event. */
package com.belbelix.sdk.vast.domain;

public class TrackingUrl {
	public final String event;
	public final String url;

	public TrackingUrl(String event, String url) {
		this.event = event;
		this.url = url;
	}
}
