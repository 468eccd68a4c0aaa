/*
 * Plain stand-in of the Mobvista SDK (ad service, not rebuilt; no network): an interstitial for
 * the "unit_id" property. It loads a moment later once the SDK is initialised and the unit id is
 * not empty (else the load fails); showing a loaded one shows and then closes it, showing one
 * that is not loaded fails.
 */
package com.mobvista.msdk.out;

import android.content.Context;

import com.mobvista.msdk.MobVistaSDK;

import standin.PlainAd;

import java.util.Map;

public class MVInterstitialHandler {
	private final String unitId;
	private InterstitialListener listener;
	private boolean loaded;

	public MVInterstitialHandler(Context context, Map<String, Object> properties) {
		Object unit = properties.get("unit_id");
		unitId = unit == null ? "" : unit.toString();
	}

	public void setInterstitialListener(InterstitialListener interstitialListener) {
		listener = interstitialListener;
	}

	public void preload() {
		PlainAd.later(new Runnable() {
			public void run() {
				if (!MobVistaSDK.isInitialized()) {
					listener.onInterstitialLoadFail("The SDK is not initialised");
				} else if (PlainAd.isEmpty(unitId)) {
					listener.onInterstitialLoadFail("No fill: the unit id is empty");
				} else {
					loaded = true;
					listener.onInterstitialLoadSuccess();
				}
			}
		});
	}

	public void show() {
		if (!loaded) {
			listener.onInterstitialShowFail("No ad is loaded");
			return;
		}
		loaded = false;
		listener.onInterstitialShowSuccess();
		PlainAd.later(new Runnable() {
			public void run() {
				listener.onInterstitialClosed();
			}
		});
	}
}
