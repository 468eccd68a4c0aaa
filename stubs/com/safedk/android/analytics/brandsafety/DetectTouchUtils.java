/* Stand-in for the SafeDK runtime (monitoring SDK): the touches it is shown on ad screens. */
package com.safedk.android.analytics.brandsafety;

import android.view.MotionEvent;

public class DetectTouchUtils {
	private static long lastTouchTime;

	public static synchronized void activityOnTouch(MotionEvent event) {
		if (event != null && event.getAction() == MotionEvent.ACTION_DOWN) {
			lastTouchTime = event.getEventTime();
		}
	}

	public static synchronized long getLastTouchTime() {
		return lastTouchTime;
	}
}
