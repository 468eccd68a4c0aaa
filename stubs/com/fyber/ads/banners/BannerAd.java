/* Plain stand-in of the Fyber SDK (ad service, not rebuilt): a banner ad. */
package com.fyber.ads.banners;

public interface BannerAd {
}
