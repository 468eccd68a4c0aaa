/* Plain stand-in of the Fyber SDK (ad service, not rebuilt): ad formats. */
package com.fyber.ads;

public enum AdFormat {
	INTERSTITIAL, REWARDED_VIDEO, BANNER
}
