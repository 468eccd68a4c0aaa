/* Plain stand-in of the AdColony SDK (ad service, not rebuilt; no network). */
package com.adcolony.sdk;

public class AdColonyZone {
	private final String zoneId;
	private final boolean valid;

	AdColonyZone(String zoneId, boolean valid) {
		this.zoneId = zoneId;
		this.valid = valid;
	}

	public boolean isValid() {
		return valid;
	}
}
