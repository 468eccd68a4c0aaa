/*
 * Shared helper of the plain ad SDK stand-ins in stubs/ (no network, no server): what an ad
 * network would answer arrives a moment later on the main looper, and a banner is a solid shape
 * with the word "Ad".
 */
package standin;

import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.widget.TextView;

public final class PlainAd {
	/** How long the stand-in network takes to answer, in milliseconds. */
	public static final long DELAY_MS = 100;

	private PlainAd() {
	}

	/** Runs the answer on the main looper a moment later. */
	public static void later(Runnable answer) {
		new Handler(Looper.getMainLooper()).postDelayed(answer, DELAY_MS);
	}

	/** The banner's look: white "Ad" on a solid blue bar. */
	public static void styleBanner(TextView banner) {
		banner.setText("Ad");
		banner.setTextColor(Color.WHITE);
		banner.setBackgroundColor(Color.rgb(30, 90, 200));
		banner.setGravity(Gravity.CENTER);
		banner.setMinimumWidth(320);
		banner.setMinimumHeight(50);
	}

	public static boolean isEmpty(String id) {
		return id == null || id.isEmpty();
	}
}
