/* Plain stand-in of the InMobi SDK (ad service, not rebuilt; no network). */
package com.inmobi.ads;

public class InMobiAdRequestStatus {
	public enum StatusCode {
		NO_FILL, REQUEST_INVALID
	}

	private final StatusCode statusCode;
	private final String message;

	public InMobiAdRequestStatus(StatusCode statusCode, String message) {
		this.statusCode = statusCode;
		this.message = message;
	}

	public String getMessage() {
		return message;
	}

	/** No fill, or an invalid request where the SDK was not initialised. */
	static InMobiAdRequestStatus check(long placementId) {
		if (!com.inmobi.sdk.InMobiSdk.isInitialized()) {
			return new InMobiAdRequestStatus(StatusCode.REQUEST_INVALID, "The SDK is not initialised");
		}
		return placementId > 0 ? null : new InMobiAdRequestStatus(StatusCode.NO_FILL, "No ad for placement " + placementId);
	}
}
