/*
 * Stand-in of the belbelix SDK's VAST part (not in this repository): the corner card. While the
 * video plays it counts down the seconds left; a tap on it opens the click-through. Once the ad
 * has completed it shows a "Replay" button.
 */
package com.belbelix.sdk.vast.widget;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belbelix.sdk.vast.domain.VastModel;

public class EndCardView2 extends LinearLayout {
	public interface EndCardListener {
		void onReplayClicked(EndCardView2 endCardView);

		void onEndCardClicked(String url);
	}

	private static final long PROGRESS_MS = 250;

	private final TextView progress;
	private final Button replay;
	private EndCardListener listener;
	private String clickThroughUrl;
	private VastMediaPlayer mediaPlayer;
	private final Runnable update = new Runnable() {
		public void run() {
			if (mediaPlayer != null) {
				int left = Math.max(0, mediaPlayer.getDuration() - mediaPlayer.getCurrentPosition());
				progress.setText(String.valueOf((left + 999) / 1000));
			}
			postDelayed(this, PROGRESS_MS);
		}
	};

	public EndCardView2(Context context) {
		super(context);
		setOrientation(VERTICAL);
		progress = new TextView(context);
		progress.setTextColor(Color.WHITE);
		progress.setBackgroundColor(Color.argb(160, 0, 0, 0));
		progress.setPadding(16, 8, 16, 8);
		progress.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (listener != null && clickThroughUrl != null) {
					listener.onEndCardClicked(clickThroughUrl);
				}
			}
		});
		addView(progress);
		replay = new Button(context);
		replay.setText("Replay");
		replay.setTextColor(Color.BLACK);
		replay.setBackgroundColor(Color.rgb(255, 200, 40));
		replay.setVisibility(View.GONE);
		replay.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (listener != null) {
					listener.onReplayClicked(EndCardView2.this);
				}
			}
		});
		addView(replay);
	}

	public void bind(VastModel vastModel, EndCardListener endCardListener) {
		listener = endCardListener;
		clickThroughUrl = vastModel.mediaModel == null ? null : vastModel.mediaModel.videoClickThroughUrl;
	}

	public void setMediaPlayer(VastMediaPlayer player) {
		mediaPlayer = player;
	}

	public void startProgressUpdates() {
		removeCallbacks(update);
		post(update);
	}

	public void stopProgressUpdates() {
		removeCallbacks(update);
	}

	public void showCompleted() {
		progress.setVisibility(View.GONE);
		replay.setVisibility(View.VISIBLE);
	}
}
