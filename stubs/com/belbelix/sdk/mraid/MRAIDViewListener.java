/* Stand-in of the belbelix SDK's MRAID part (not in this repository): what an MRAIDView reports. */
package com.belbelix.sdk.mraid;

public interface MRAIDViewListener {
	void mraidViewLoaded(MRAIDView mraidView);

	void mraidViewExpand(MRAIDView mraidView);

	void mraidViewClose(MRAIDView mraidView);

	boolean mraidViewResize(MRAIDView mraidView, int width, int height, int offsetX, int offsetY);
}
