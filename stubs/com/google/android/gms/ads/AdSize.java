/* Plain stand-in of the Google Mobile Ads SDK (ad service, not rebuilt): banner sizes (-1: full width, -2: automatic height). */
package com.google.android.gms.ads;

public class AdSize {
	public static final AdSize SMART_BANNER = new AdSize(-1, -2);

	private final int width;
	private final int height;

	public AdSize(int width, int height) {
		this.width = width;
		this.height = height;
	}
}
