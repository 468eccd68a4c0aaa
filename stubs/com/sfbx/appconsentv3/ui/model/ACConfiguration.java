/* Plain stand-in of the SFBX AppConsent SDK (consent service, not rebuilt; no network). */
package com.sfbx.appconsentv3.ui.model;

public class ACConfiguration {
	private final boolean forceApplyGDPR;
	private final boolean fullScreenMode;

	private ACConfiguration(Builder builder) {
		forceApplyGDPR = builder.forceApplyGDPR;
		fullScreenMode = builder.fullScreenMode;
	}

	public boolean getForceApplyGDPR() {
		return forceApplyGDPR;
	}

	public boolean getFullScreenMode() {
		return fullScreenMode;
	}

	public static class Builder {
		private boolean forceApplyGDPR;
		private boolean fullScreenMode;

		public Builder setForceApplyGDPR(boolean force) {
			forceApplyGDPR = force;
			return this;
		}

		public Builder setFullScreenMode(boolean fullScreen) {
			fullScreenMode = fullScreen;
			return this;
		}

		public ACConfiguration build() {
			return new ACConfiguration(this);
		}
	}
}
