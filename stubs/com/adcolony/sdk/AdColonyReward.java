/* Plain stand-in of the AdColony SDK (ad service, not rebuilt; no network). */
package com.adcolony.sdk;

public class AdColonyReward {
	private final String zoneId;

	AdColonyReward(String zoneId) {
		this.zoneId = zoneId;
	}
}
