/*
 * Stand-in of the belbelix SDK's VAST part (not in this repository): the linear creative's
 * view trackings: its "creativeView" URLs, and its "start" URL, which is also broadcast.
 */
package com.belbelix.sdk.vast.domain;

import java.util.List;

public class CreativeViewTrackings {
	public final TrackingUrl broadcastTracking;
	public final List<TrackingUrl> trackingUrls;

	public CreativeViewTrackings(TrackingUrl broadcastTracking, List<TrackingUrl> trackingUrls) {
		this.broadcastTracking = broadcastTracking;
		this.trackingUrls = trackingUrls;
	}
}
