/* Stand-in of the belbelix SDK's VAST part (not in this repository): a document that is not well-formed XML. */
package com.belbelix.sdk.vast.domain;

public class VastParseException extends Exception {
	public VastParseException(String message, Throwable cause) {
		super(message, cause);
	}
}
