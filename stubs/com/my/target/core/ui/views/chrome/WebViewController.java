/*
 * Stand-in of the myTarget SDK (not in this repository): watches the touches on a banner's
 * WebView and calls it ready once a person has tapped it (down, then up without moving off).
 */
package com.my.target.core.ui.views.chrome;

import android.content.Context;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.webkit.WebView;

public class WebViewController {
	public interface ReadyCallback {
		void markReady();
	}

	private final int touchSlop;
	private ReadyCallback readyCallback;
	private float downX;
	private float downY;
	private boolean down;

	public WebViewController(Context context, WebView webView) {
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	public void setReadyCallback(ReadyCallback callback) {
		readyCallback = callback;
	}

	public void handleTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				down = true;
				downX = event.getX();
				downY = event.getY();
				break;
			case MotionEvent.ACTION_MOVE:
				down = down && Math.abs(event.getX() - downX) <= touchSlop && Math.abs(event.getY() - downY) <= touchSlop;
				break;
			case MotionEvent.ACTION_UP:
				if (down && readyCallback != null) {
					readyCallback.markReady();
				}
				down = false;
				break;
			default:
				down = false;
				break;
		}
	}
}
