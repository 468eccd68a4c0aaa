/* Stand-in of the belbelix SDK's VAST part (not in this repository): an ad extension: its type and its text. */
package com.belbelix.sdk.vast.domain;

public class Extension {
	public final String type;
	public final String value;

	public Extension(String type, String value) {
		this.type = type;
		this.value = value;
	}
}
