/*
 * Plain stand-in of the InMobi SDK (ad service, not rebuilt; no network): a banner showing the
 * word "Ad". It loads a moment later for a positive placement id once the SDK is initialised
 * (else the load fails); a click is an interaction that leaves the app.
 */
package com.inmobi.ads;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import standin.PlainAd;

import java.util.HashMap;
import java.util.Map;

public class InMobiBanner extends TextView {
	public interface BannerAdListener {
		void onAdLoadSucceeded(InMobiBanner banner);

		void onAdLoadFailed(InMobiBanner banner, InMobiAdRequestStatus status);

		void onAdDisplayed(InMobiBanner banner);

		void onAdDismissed(InMobiBanner banner);

		void onAdInteraction(InMobiBanner banner, Map<Object, Object> params);

		void onUserLeftApplication(InMobiBanner banner);

		void onAdRewardActionCompleted(InMobiBanner banner, Map<Object, Object> rewards);
	}

	private final long placementId;
	private BannerAdListener listener;
	private int refreshInterval;

	public InMobiBanner(Context context, long placementId) {
		super(context);
		this.placementId = placementId;
		PlainAd.styleBanner(this);
		setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (listener != null) {
					listener.onAdInteraction(InMobiBanner.this, new HashMap<Object, Object>());
					listener.onUserLeftApplication(InMobiBanner.this);
				}
			}
		});
	}

	public void setListener(BannerAdListener listener) {
		this.listener = listener;
	}

	public void setRefreshInterval(int seconds) {
		refreshInterval = seconds;
	}

	public void load() {
		PlainAd.later(new Runnable() {
			public void run() {
				if (listener == null) {
					return;
				}
				InMobiAdRequestStatus failure = InMobiAdRequestStatus.check(placementId);
				if (failure != null) {
					listener.onAdLoadFailed(InMobiBanner.this, failure);
				} else {
					listener.onAdLoadSucceeded(InMobiBanner.this);
				}
			}
		});
	}

	public void pause() {
	}

	public void resume() {
	}
}
