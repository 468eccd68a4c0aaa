/*
 * Stand-in of the belbelix SDK's VAST part (not in this repository): android.media.MediaPlayer
 * behind a listener, keeping its state so that each call is made only in a state that allows it
 * (a position or duration asked in another state is 0).
 */
package com.belbelix.sdk.vast.widget;

import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;
import android.view.SurfaceHolder;

import java.io.IOException;
import java.util.EnumSet;

public class VastMediaPlayer {
	public interface MediaPlayerListener {
		void onVideoSizeChanged(int width, int height);

		void onVideoPrepared();

		void onPlaybackCompleted();

		void onInfo(int what);

		void onBufferingUpdate(int percent);

		void onError(int what, int extra);
	}

	public enum State {
		IDLE, INITIALIZED, PREPARING, PREPARED, STARTED, PAUSED, COMPLETED, STOPPED, ERROR, END
	}

	private static final EnumSet<State> PLAYABLE = EnumSet.of(State.PREPARED, State.STARTED, State.PAUSED, State.COMPLETED);

	private final MediaPlayer player = new MediaPlayer();
	private State state = State.IDLE;
	private MediaPlayerListener listener;

	public VastMediaPlayer() {
		player.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
			@Override
			public void onPrepared(MediaPlayer mp) {
				state = State.PREPARED;
				if (listener != null) {
					listener.onVideoPrepared();
				}
			}
		});
		player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			@Override
			public void onCompletion(MediaPlayer mp) {
				state = State.COMPLETED;
				if (listener != null) {
					listener.onPlaybackCompleted();
				}
			}
		});
		player.setOnErrorListener(new MediaPlayer.OnErrorListener() {
			@Override
			public boolean onError(MediaPlayer mp, int what, int extra) {
				state = State.ERROR;
				if (listener != null) {
					listener.onError(what, extra);
				}
				return true;
			}
		});
		player.setOnVideoSizeChangedListener(new MediaPlayer.OnVideoSizeChangedListener() {
			@Override
			public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {
				if (listener != null) {
					listener.onVideoSizeChanged(width, height);
				}
			}
		});
		player.setOnInfoListener(new MediaPlayer.OnInfoListener() {
			@Override
			public boolean onInfo(MediaPlayer mp, int what, int extra) {
				if (listener != null) {
					listener.onInfo(what);
				}
				return true;
			}
		});
		player.setOnBufferingUpdateListener(new MediaPlayer.OnBufferingUpdateListener() {
			@Override
			public void onBufferingUpdate(MediaPlayer mp, int percent) {
				if (listener != null) {
					listener.onBufferingUpdate(percent);
				}
			}
		});
	}

	public void setListener(MediaPlayerListener mediaPlayerListener) {
		listener = mediaPlayerListener;
	}

	public void setDisplay(SurfaceHolder holder) {
		player.setDisplay(holder);
	}

	public void setDataSource(Context context, Uri uri) throws IOException {
		player.setDataSource(context, uri);
		state = State.INITIALIZED;
	}

	/** Prepares in the background; the listener hears onVideoPrepared. */
	public void prepare() {
		player.prepareAsync();
		state = State.PREPARING;
	}

	public boolean isPlaying() {
		return PLAYABLE.contains(state) && player.isPlaying();
	}

	public void start() {
		if (PLAYABLE.contains(state)) {
			player.start();
			state = State.STARTED;
		}
	}

	public void pause() {
		if (state == State.STARTED || state == State.PAUSED) {
			player.pause();
			state = State.PAUSED;
		}
	}

	public void seekTo(int position) {
		if (PLAYABLE.contains(state)) {
			player.seekTo(position);
		}
	}

	public void stop() {
		if (PLAYABLE.contains(state) || state == State.STOPPED) {
			player.stop();
			state = State.STOPPED;
		}
	}

	public int getCurrentPosition() {
		return PLAYABLE.contains(state) || state == State.STOPPED ? player.getCurrentPosition() : 0;
	}

	public int getDuration() {
		return PLAYABLE.contains(state) || state == State.STOPPED ? player.getDuration() : 0;
	}

	public void reset() {
		if (state != State.END) {
			player.reset();
			state = State.IDLE;
		}
	}

	public void release() {
		player.release();
		state = State.END;
	}
}
