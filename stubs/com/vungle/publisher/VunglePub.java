/*
 * Plain stand-in of the Vungle SDK (ad service, not rebuilt; no network). init succeeds with an
 * app id and fails without one; loading a placement given to init makes it available a moment
 * later (any other placement is reported unavailable); playing an available ad starts it, then
 * ends it as a full view, and playing one that is not available is reported unable to play.
 */
package com.vungle.publisher;

import android.content.Context;

import standin.PlainAd;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class VunglePub {
	private static final VunglePub INSTANCE = new VunglePub();

	private final Set<String> placements = new HashSet<>();
	private final Set<String> playable = new HashSet<>();
	private final List<VungleAdEventListener> listeners = new ArrayList<>();
	private AdConfig globalAdConfig;

	public static VunglePub getInstance() {
		return INSTANCE;
	}

	public void init(Context context, String appId, String[] placementIds, final VungleInitListener listener) {
		final boolean ok = !PlainAd.isEmpty(appId);
		if (ok) {
			placements.addAll(Arrays.asList(placementIds));
			globalAdConfig = new AdConfig();
		}
		PlainAd.later(new Runnable() {
			public void run() {
				if (ok) {
					listener.onSuccess();
				} else {
					listener.onFailure(new IllegalArgumentException("App id is empty"));
				}
			}
		});
	}

	public AdConfig getGlobalAdConfig() {
		return globalAdConfig;
	}

	public void clearAndSetEventListeners(VungleAdEventListener... eventListeners) {
		listeners.clear();
		listeners.addAll(Arrays.asList(eventListeners));
	}

	public void clearEventListeners() {
		listeners.clear();
	}

	public boolean isAdPlayable(String placementId) {
		return playable.contains(placementId);
	}

	public void loadAd(final String placementId) {
		PlainAd.later(new Runnable() {
			public void run() {
				boolean available = placements.contains(placementId);
				if (available) {
					playable.add(placementId);
				}
				for (VungleAdEventListener listener : new ArrayList<>(listeners)) {
					listener.onAdAvailabilityUpdate(placementId, available);
				}
			}
		});
	}

	public void playAd(final String placementId, AdConfig config) {
		List<VungleAdEventListener> current = new ArrayList<>(listeners);
		if (!playable.remove(placementId)) {
			for (VungleAdEventListener listener : current) {
				listener.onUnableToPlayAd(placementId, "Ad not playable");
			}
			return;
		}
		for (VungleAdEventListener listener : current) {
			listener.onAdStart(placementId);
		}
		PlainAd.later(new Runnable() {
			public void run() {
				for (VungleAdEventListener listener : new ArrayList<>(listeners)) {
					listener.onAdEnd(placementId, true, false);
				}
			}
		});
	}

	public void onPause() {
	}

	public void onResume() {
	}
}
