/*
 * Stand-in of the belbelix SDK (not in this repository): a banner. It loads its creative from the
 * ad network into the container it was given and, while auto-refresh is on and its activity runs,
 * loads a new one every 30 seconds. A click on it opens the ad's page in the browser.
 */
package com.belbelix.sdk.banner;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.belbelix.sdk.banner.listeners.BannerAdCallback;
import com.belbelix.sdk.base.AdNetwork;
import com.belbelix.sdk.base.AdUnitStorage;
import com.belbelix.sdk.consts.AdType;
import com.belbelix.sdk.mediation.BannerSize;
import com.belbelix.sdk.mediation.ResponseStatus;

public class BannerAdImpl implements BannerAd {
	static final long REFRESH_MS = 30000;

	final Activity activity;
	final ViewGroup containerView;
	final String adUnitId;
	final BannerSize bannerSize;
	private final BannerAdFactory factory;
	private final AdUnitStorage storage;
	private final Handler handler = new Handler(Looper.getMainLooper());
	private BannerAd owner = this;
	private BannerAdCallback callback;
	private boolean autoRefresh = true;
	private boolean paused;
	private boolean loading;
	private final Runnable refresh = new Runnable() {
		public void run() {
			reloadAd();
		}
	};

	public BannerAdImpl(Activity activity, ViewGroup containerView, String adUnitId, BannerSize bannerSize,
			BannerAdFactory factory, AdUnitStorage storage) {
		this.activity = activity;
		this.containerView = containerView;
		this.adUnitId = adUnitId;
		this.bannerSize = bannerSize;
		this.factory = factory;
		this.storage = storage;
	}

	void setOwner(BannerAd ad) {
		owner = ad;
	}

	@Override
	public void setCallback(BannerAdCallback adCallback) {
		callback = adCallback;
	}

	@Override
	public void reloadAd() {
		handler.removeCallbacks(refresh);
		if (loading) {
			return;
		}
		loading = true;
		AdNetwork.request(adUnitId, AdType.BANNER, new AdNetwork.Answer() {
			@Override
			public void onAnswer(ResponseStatus status, String creative) {
				loading = false;
				if (status == ResponseStatus.SUCCESS) {
					show(creative);
				} else if (callback != null) {
					callback.onAdFailed(owner, status);
				}
				scheduleRefresh();
			}
		});
	}

	private void show(String text) {
		View creative = factory.createCreative(activity, bannerSize, text);
		creative.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (callback != null) {
					callback.onAdClicked(owner);
				}
				activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(AdNetwork.CLICK_URL))
						.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
			}
		});
		containerView.removeAllViews();
		containerView.addView(creative);
		if (callback != null) {
			callback.onAdLoaded(owner);
		}
	}

	private void scheduleRefresh() {
		handler.removeCallbacks(refresh);
		if (autoRefresh && !paused) {
			handler.postDelayed(refresh, REFRESH_MS);
		}
	}

	@Override
	public void setAutoRefreshEnabled(boolean enabled) {
		autoRefresh = enabled;
		scheduleRefresh();
	}

	@Override
	public void onActivityPaused() {
		paused = true;
		handler.removeCallbacks(refresh);
	}

	@Override
	public void onActivityResumed() {
		paused = false;
		scheduleRefresh();
	}

	@Override
	public void onActivityDestroyed() {
		paused = true;
		handler.removeCallbacks(refresh);
		callback = null;
		containerView.removeAllViews();
	}
}
