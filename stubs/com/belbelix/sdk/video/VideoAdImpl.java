/*
 * Stand-in of the belbelix SDK (not in this repository): a video ad. It loads a VAST document from
 * the ad network and prepares it with the SDK's VASTPlayer (one for the ad's life, since each
 * player hears every video screen's events, the ad acts on them only while it is showing); showing
 * it plays the video in VASTActivity. When the game comes back while the ad was showing, a screen
 * that ended without a close ends the showing.
 */
package com.belbelix.sdk.video;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.belbelix.sdk.base.AdNetwork;
import com.belbelix.sdk.consts.AdType;
import com.belbelix.sdk.mediation.ResponseStatus;
import com.belbelix.sdk.vast.VASTPlayer;
import com.belbelix.sdk.video.listeners.VideoAdCallback;

public class VideoAdImpl implements VideoAd, VASTPlayer.VASTPlayerListener {
	final Activity activity;
	final String adUnitId;
	final boolean showCloseButton;
	private final VASTPlayer player;
	private VideoAd owner = this;
	private VideoAdCallback callback;
	private boolean loading;
	private boolean ready;
	private boolean showing;
	private boolean showWhenLoaded;
	private boolean away;

	public VideoAdImpl(Activity activity, String adUnitId, boolean showCloseButton, VideoAdCallback callback) {
		this.activity = activity;
		this.adUnitId = adUnitId;
		this.showCloseButton = showCloseButton;
		this.callback = callback;
		player = new VASTPlayer(activity, showCloseButton, this);
	}

	void setOwner(VideoAd ad) {
		owner = ad;
	}

	@Override
	public void setCallback(VideoAdCallback adCallback) {
		callback = adCallback;
	}

	@Override
	public void reloadAd() {
		if (loading || showing) {
			return;
		}
		loading = true;
		ready = false;
		AdNetwork.request(adUnitId, AdType.VIDEO, new AdNetwork.Answer() {
			@Override
			public void onAnswer(ResponseStatus status, String creative) {
				if (status == ResponseStatus.SUCCESS) {
					player.prepareVastModel(creative);
				} else {
					fail(status);
				}
			}
		});
	}

	private void fail(ResponseStatus status) {
		loading = false;
		showWhenLoaded = false;
		if (callback != null) {
			callback.onAdFailed(owner, status);
		}
	}

	@Override
	public void reloadAndShowAd() {
		showWhenLoaded = true;
		reloadAd();
	}

	@Override
	public boolean isReady() {
		return ready;
	}

	@Override
	public void showAd() {
		if (ready) {
			ready = false;
			showing = true;
			player.play();
		}
	}

	@Override
	public void vastReady() {
		loading = false;
		ready = true;
		if (callback != null) {
			callback.onAdLoaded(owner);
		}
		if (showWhenLoaded) {
			showWhenLoaded = false;
			showAd();
		}
	}

	@Override
	public void vastError(int error) {
		if (!showing && !loading) {
			return;
		}
		showing = false;
		ready = false;
		fail(error == VASTPlayer.ERROR_NO_NETWORK ? ResponseStatus.NETWORK_ERROR : ResponseStatus.INTERNAL_ERROR);
	}

	@Override
	public void vastShow() {
		if (showing && callback != null) {
			callback.onAdOpened(owner);
		}
	}

	@Override
	public void vastComplete() {
		if (showing && callback != null) {
			callback.onAdCompleted(owner);
		}
	}

	@Override
	public void vastClick() {
		if (showing && callback != null) {
			callback.onAdClicked(owner);
		}
	}

	@Override
	public void vastClose() {
		if (!showing) {
			return;
		}
		showing = false;
		if (callback != null) {
			callback.onAdClosed(owner);
		}
	}

	@Override
	public void vastDismiss() {
	}

	@Override
	public void onActivityPaused() {
		away = showing;
	}

	@Override
	public void onActivityResumed() {
		if (away) {
			away = false;
			// After the broadcasts already sent, so that a screen's own close comes first.
			new Handler(Looper.getMainLooper()).post(new Runnable() {
				public void run() {
					vastClose();
				}
			});
		}
	}

	@Override
	public void onActivityDestroyed() {
		ready = false;
		callback = null;
		player.destroy();
	}
}
