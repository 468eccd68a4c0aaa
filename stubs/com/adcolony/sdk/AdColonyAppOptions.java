/* Plain stand-in of the AdColony SDK (ad service, not rebuilt; no network). */
package com.adcolony.sdk;

public class AdColonyAppOptions {
	private boolean testMode;

	public AdColonyAppOptions setTestModeEnabled(boolean testMode) {
		this.testMode = testMode;
		return this;
	}

	public boolean getTestModeEnabled() {
		return testMode;
	}
}
