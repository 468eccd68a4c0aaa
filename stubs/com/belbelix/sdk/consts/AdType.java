/* Stand-in of the belbelix SDK (not in this repository): the kinds of ad. */
package com.belbelix.sdk.consts;

public enum AdType {
	BANNER, INTERSTITIAL, VIDEO
}
