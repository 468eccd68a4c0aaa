/*
 * Stand-in of the belbelix SDK (not in this repository): an interstitial. It loads its HTML
 * creative from the ad network and shows it in the SDK's MRAID screen, MraidActivity, hearing of
 * its show, click and hide through the event handler. A shown creative is used up. When the game
 * comes back while the ad was showing, a screen that ended without a hide ends the showing.
 */
package com.belbelix.sdk.interstitial;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.belbelix.sdk.base.AdNetwork;
import com.belbelix.sdk.consts.AdType;
import com.belbelix.sdk.interstitial.listeners.InterstitialAdCallback;
import com.belbelix.sdk.mediation.ResponseStatus;
import com.belbelix.sdk.mraid.MraidActivity;

public class InterstitialAdImpl implements InterstitialAd {
	private static final long SHOW_DELAY_MS = 1000;

	final Activity activity;
	final String adUnitId;
	private final AdEventHandler eventHandler;
	private InterstitialAd owner = this;
	private InterstitialAdCallback callback;
	private String html;
	private boolean loading;
	private boolean showWhenLoaded;
	private long showDelay;
	private boolean away;

	public InterstitialAdImpl(Activity activity, String adUnitId, AdEventHandler eventHandler) {
		this.activity = activity;
		this.adUnitId = adUnitId;
		this.eventHandler = eventHandler;
	}

	/** The ad handed to the callback: the wrapper that callers hold. */
	void setOwner(InterstitialAd ad) {
		owner = ad;
	}

	@Override
	public void setCallback(InterstitialAdCallback adCallback) {
		callback = adCallback;
	}

	@Override
	public void reloadAd() {
		if (loading) {
			return;
		}
		loading = true;
		AdNetwork.request(adUnitId, AdType.INTERSTITIAL, new AdNetwork.Answer() {
			@Override
			public void onAnswer(ResponseStatus status, String creative) {
				loading = false;
				html = creative;
				if (status != ResponseStatus.SUCCESS) {
					showWhenLoaded = false;
					if (callback != null) {
						callback.onAdFailed(owner, status);
					}
					return;
				}
				if (callback != null) {
					callback.onAdLoaded(owner);
				}
				if (showWhenLoaded) {
					showWhenLoaded = false;
					new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
						public void run() {
							showAd();
						}
					}, showDelay);
				}
			}
		});
	}

	@Override
	public void reloadAndShowAd() {
		showWhenLoaded = true;
		showDelay = 0;
		reloadAd();
	}

	@Override
	public void reloadAndShowAdWithDelay() {
		showWhenLoaded = true;
		showDelay = SHOW_DELAY_MS;
		reloadAd();
	}

	@Override
	public boolean isReady() {
		return html != null;
	}

	@Override
	public void showAd() {
		if (html == null) {
			return;
		}
		String creative = html;
		html = null;
		eventHandler.start(activity, owner, callback);
		activity.startActivity(MraidActivity.buildIntent(activity, creative));
	}

	@Override
	public void onActivityPaused() {
		away = eventHandler.isShowing();
	}

	@Override
	public void onActivityResumed() {
		if (away) {
			away = false;
			// After the broadcasts already sent, so that a screen's own hide comes first; a screen
			// that ended without one ends the showing as a hide would.
			new Handler(Looper.getMainLooper()).post(new Runnable() {
				public void run() {
					if (eventHandler.isShowing()) {
						eventHandler.mraidInterstitialHide();
					}
				}
			});
		}
	}

	@Override
	public void onActivityDestroyed() {
		eventHandler.stop();
		html = null;
	}
}
