/*
 * Stand-in of the belbelix SDK's VAST part (not in this repository): the ad's tracking. It keeps
 * every tracking call it gets, and the tracking URLs those calls would fire (no network): the
 * creative view, impressions and extensions when the video is prepared, the companion's views
 * when it is shown.
 */
package com.belbelix.sdk.vast.widget;

import com.belbelix.sdk.vast.domain.Tracking;
import com.belbelix.sdk.vast.domain.VastModel;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class VastPresenter {
	private final VastModel vastModel;
	private final List<String> events = new ArrayList<>();
	private final List<String> firedUrls = new ArrayList<>();
	private VastMediaPlayer mediaPlayer;
	private boolean progressTracking;

	public VastPresenter(VastModel vastModel) {
		this.vastModel = vastModel;
	}

	public void setMediaPlayer(VastMediaPlayer player) {
		mediaPlayer = player;
	}

	public List<String> getEvents() {
		return new ArrayList<>(events);
	}

	public List<String> getFiredUrls() {
		return new ArrayList<>(firedUrls);
	}

	public boolean isProgressTracking() {
		return progressTracking;
	}

	private void track(String event, Integer... trackingEvents) {
		events.add(event);
		for (Tracking tracking : vastModel.trackings) {
			if (Arrays.asList(trackingEvents).contains(tracking.event)) {
				firedUrls.add(tracking.url);
			}
		}
	}

	public void startProgressTracking() {
		progressTracking = mediaPlayer != null;
	}

	public void stopProgressTracking() {
		progressTracking = false;
	}

	public void trackPrepared() {
		track("prepared", 1, 2, 3, 4, Tracking.EXTENSION);
	}

	public void trackCompanionShown() {
		track("companionShown", 19, 6);
	}

	public void trackCompanionClick() {
		track("companionClick");
	}

	public void trackInfoClick() {
		track("infoClick");
	}

	public void trackEndCardClick() {
		track("endCardClick");
	}

	public void trackReplay() {
		track("replay");
	}

	public void trackExit() {
		track("exit");
	}

	public void trackClose() {
		track("close");
	}

	public void trackPause() {
		track("pause");
	}

	public void trackResume() {
		track("resume");
	}

	public void trackSkip() {
		track("skip");
	}

	public void trackComplete() {
		track("complete");
	}

	public void trackError() {
		track("error");
	}

	public void trackDestroy() {
		track("destroy");
	}
}
