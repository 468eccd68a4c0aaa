/* Stand-in of the belbelix SDK's VAST part (not in this repository): an impression URL. */
package com.belbelix.sdk.vast.domain;

public class Impression {
	public final String url;

	public Impression(String url) {
		this.url = url;
	}
}
