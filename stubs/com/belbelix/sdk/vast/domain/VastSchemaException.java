/* Stand-in of the belbelix SDK's VAST part (not in this repository): XML that is not a VAST document. */
package com.belbelix.sdk.vast.domain;

public class VastSchemaException extends Exception {
	public VastSchemaException(String message) {
		super(message);
	}
}
