/*
 * Stand-in of the belbelix SDK (not in this repository): ads kept by ad unit id. An ad is found
 * again for its ad unit while it matches what the caller asks for (the same activity, and for a
 * banner the same container and size); one that no longer matches is dropped.
 */
package com.belbelix.sdk.base;

import java.util.HashMap;
import java.util.Map;

public class AdCache<A extends AdCache.Entry<K>, K> {
	public interface Entry<K> {
		String getAdUnitId();

		boolean matches(K key);
	}

	private final Map<String, A> ads = new HashMap<>();

	public synchronized A get(String adUnitId, K key) {
		A ad = ads.get(adUnitId);
		if (ad != null && !ad.matches(key)) {
			ads.remove(adUnitId);
			return null;
		}
		return ad;
	}

	public synchronized void add(A ad) {
		ads.put(ad.getAdUnitId(), ad);
	}

	public synchronized void remove(A ad) {
		ads.remove(ad.getAdUnitId(), ad);
	}
}
