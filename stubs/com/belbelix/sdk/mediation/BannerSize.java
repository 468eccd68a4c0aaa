/* Stand-in of the belbelix SDK (not in this repository): banner sizes, in dp. */
package com.belbelix.sdk.mediation;

public enum BannerSize {
	BANNER_SIZE_320x50(320, 50), BANNER_SIZE_468x60(468, 60), BANNER_SIZE_728x90(728, 90), BANNER_SIZE_300x250(300, 250);

	public final int width;
	public final int height;

	BannerSize(int width, int height) {
		this.width = width;
		this.height = height;
	}
}
