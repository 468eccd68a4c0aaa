/* Stand-in for the SafeDK runtime (monitoring SDK): the touches on ad screens, of which it logs each press. */
package com.safedk.android.analytics.brandsafety;

import android.view.MotionEvent;

import com.safedk.android.utils.Logger;

public class DetectTouchUtils {
	public static void activityOnTouch(MotionEvent event) {
		if (event != null && event.getAction() == MotionEvent.ACTION_DOWN) {
			Logger.d("SafeDK: touch at " + event.getX() + "," + event.getY());
		}
	}
}
