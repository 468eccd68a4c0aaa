/*
 * Stand-in of the belbelix SDK's VAST part (not in this repository): turns the video screen's
 * "vast_player_events" broadcasts (their "message" extra) into the player listener's calls.
 */
package com.belbelix.sdk.vast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class VastEventReceiver extends BroadcastReceiver {
	private final VASTPlayer.VASTPlayerListener listener;

	public VastEventReceiver(VASTPlayer.VASTPlayerListener listener) {
		this.listener = listener;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String message = intent.getStringExtra("message");
		if (listener == null || message == null) {
			return;
		}
		switch (message) {
			case "video_completed":
				listener.vastComplete();
				break;
			case "video_clicked":
				listener.vastClick();
				break;
			case "video_dismissed":
				listener.vastDismiss();
				break;
			case "video_closed":
				listener.vastClose();
				break;
			case "video_failed":
				listener.vastError(VASTPlayer.ERROR_VIDEO_PLAYBACK);
				break;
			default:
				break;
		}
	}
}
