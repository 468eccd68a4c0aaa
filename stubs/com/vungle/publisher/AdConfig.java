/* Plain stand-in of the Vungle SDK (ad service, not rebuilt; no network). */
package com.vungle.publisher;

public class AdConfig {
	private boolean soundEnabled = true;

	public void setSoundEnabled(boolean soundEnabled) {
		this.soundEnabled = soundEnabled;
	}

	public boolean isSoundEnabled() {
		return soundEnabled;
	}
}
