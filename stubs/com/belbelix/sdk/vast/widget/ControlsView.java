/*
 * Stand-in of the belbelix SDK's VAST part (not in this repository): the video's control bar,
 * three plain buttons with a word each: "Close" (red, grey while disabled), "Pause"/"Play"
 * (green) and "Learn more" (blue, while there is a click-through). Shown, it hides itself again
 * three seconds after startAutoHide.
 */
package com.belbelix.sdk.vast.widget;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

public class ControlsView extends LinearLayout {
	public interface ControlsListener {
		void closeClicked();

		void infoClicked(String url);

		void playbackClicked();
	}

	private static final long AUTO_HIDE_MS = 3000;

	private final Button closeButton;
	private final Button playbackButton;
	private final Button infoButton;
	private ControlsListener listener;
	private String infoUrl;
	private final Runnable hide = new Runnable() {
		public void run() {
			setVisibility(View.GONE);
		}
	};

	public ControlsView(Context context) {
		super(context);
		setOrientation(HORIZONTAL);
		closeButton = button(context, "Close", Color.rgb(200, 40, 40));
		playbackButton = button(context, "Pause", Color.rgb(40, 150, 60));
		infoButton = button(context, "Learn more", Color.rgb(30, 90, 200));
		infoButton.setVisibility(View.GONE);
		closeButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (listener != null) {
					listener.closeClicked();
				}
			}
		});
		playbackButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (listener != null) {
					listener.playbackClicked();
				}
			}
		});
		infoButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (listener != null && infoUrl != null) {
					listener.infoClicked(infoUrl);
				}
			}
		});
	}

	private Button button(Context context, String word, int color) {
		Button button = new Button(context);
		button.setText(word);
		button.setTextColor(Color.WHITE);
		button.setBackgroundColor(color);
		addView(button, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
		return button;
	}

	public void setListener(ControlsListener controlsListener) {
		listener = controlsListener;
	}

	public void setInfoUrl(String url) {
		infoUrl = url;
		infoButton.setVisibility(url == null || url.isEmpty() ? View.GONE : View.VISIBLE);
	}

	public void setCloseEnabled(boolean enabled) {
		closeButton.setEnabled(enabled);
		closeButton.setBackgroundColor(enabled ? Color.rgb(200, 40, 40) : Color.GRAY);
	}

	public void show() {
		removeCallbacks(hide);
		setVisibility(View.VISIBLE);
	}

	public void startAutoHide() {
		removeCallbacks(hide);
		postDelayed(hide, AUTO_HIDE_MS);
	}

	public void cancelAutoHide() {
		removeCallbacks(hide);
	}

	public void hidePlaybackButton() {
		playbackButton.setVisibility(View.GONE);
	}

	public void showPlayButton() {
		playbackButton.setVisibility(View.VISIBLE);
		playbackButton.setText("Play");
	}

	public void showPauseButton() {
		playbackButton.setVisibility(View.VISIBLE);
		playbackButton.setText("Pause");
	}
}
