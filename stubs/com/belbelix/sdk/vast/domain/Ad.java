/*
 * Stand-in of the belbelix SDK's VAST part (not in this repository): one InLine ad of a VAST
 * document, with its impressions, extensions, the linear creative's view trackings, and its
 * companions.
 */
package com.belbelix.sdk.vast.domain;

import java.util.List;

public class Ad {
	public final ImpressionList impressionList;
	public final CreativeViewTrackings creativeViewTrackings;
	public final List<Extension> extensions;
	public final List<Companion> companions;

	public Ad(ImpressionList impressionList, CreativeViewTrackings creativeViewTrackings, List<Extension> extensions,
			List<Companion> companions) {
		this.impressionList = impressionList;
		this.creativeViewTrackings = creativeViewTrackings;
		this.extensions = extensions;
		this.companions = companions;
	}
}
