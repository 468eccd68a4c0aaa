/* Plain stand-in of the Fyber SDK (ad service, not rebuilt): request errors. */
package com.fyber.requesters;

public enum RequestError {
	SDK_NOT_STARTED("The SDK was not started");

	private final String description;

	RequestError(String description) {
		this.description = description;
	}

	public String getDescription() {
		return description;
	}
}
