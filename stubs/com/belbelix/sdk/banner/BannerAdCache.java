/* Stand-in of the belbelix SDK (not in this repository): banners kept by ad unit id, for the same activity, container and size. */
package com.belbelix.sdk.banner;

import com.belbelix.sdk.banner.cache.BannerAdParams;
import com.belbelix.sdk.base.AdCache;

public class BannerAdCache extends AdCache<BannerAdWrapper, BannerAdParams> {
}
