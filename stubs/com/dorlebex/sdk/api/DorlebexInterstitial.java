/* Plain stand-in of the Dorlebex SDK (ad service, not rebuilt; no network): an interstitial or rewarded video. */
package com.dorlebex.sdk.api;

import android.app.Activity;

import com.dorlebex.sdk.api.ui_views.interstitial.BaseInterstitial;

public class DorlebexInterstitial extends BaseInterstitial {
	public enum AD_TYPE {
		INTERSTITIAL, REWARDED_VIDEO
	}

	private final AD_TYPE type;

	public DorlebexInterstitial(Activity activity, AD_TYPE type) {
		this.type = type;
	}
}
