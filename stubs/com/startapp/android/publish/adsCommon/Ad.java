/* Plain stand-in of the StartApp SDK (ad service, not rebuilt; no network). */
package com.startapp.android.publish.adsCommon;

public abstract class Ad {
	public enum AdState {
		UN_INITIALIZED, PROCESSING, READY
	}

	protected AdState state = AdState.UN_INITIALIZED;
	protected String errorMessage;

	public AdState getState() {
		return state;
	}

	public String getErrorMessage() {
		return errorMessage;
	}
}
