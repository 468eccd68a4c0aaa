/*
 * Stand-in of the belbelix SDK's VAST part (not in this repository): tells its listener when a
 * view becomes visible on screen or stops being visible, checked before each draw.
 */
package com.belbelix.sdk.vast.widget.tracking;

import android.graphics.Rect;
import android.view.View;
import android.view.ViewTreeObserver;

public class VisibilityTracker {
	public interface TrackerListener {
		void onVisibilityChanged(View view, boolean visible);
	}

	private final View view;
	private TrackerListener listener;
	private boolean visible = true;
	private final ViewTreeObserver.OnPreDrawListener check = new ViewTreeObserver.OnPreDrawListener() {
		@Override
		public boolean onPreDraw() {
			boolean now = isVisible();
			if (now != visible) {
				visible = now;
				if (listener != null) {
					listener.onVisibilityChanged(view, now);
				}
			}
			return true;
		}
	};

	public VisibilityTracker(View view) {
		this.view = view;
		view.getViewTreeObserver().addOnPreDrawListener(check);
	}

	private boolean isVisible() {
		Rect rect = new Rect();
		return view.isShown() && view.getGlobalVisibleRect(rect) && rect.width() > 0 && rect.height() > 0;
	}

	public void setListener(TrackerListener trackerListener) {
		listener = trackerListener;
	}

	public void destroy() {
		listener = null;
		view.getViewTreeObserver().removeOnPreDrawListener(check);
	}
}
