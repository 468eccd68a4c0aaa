/*
 * Stand-in of the belbelix SDK (not in this repository): what is kept per ad unit and kind of ad:
 * how often it was requested, and its last answer.
 */
package com.belbelix.sdk.base;

import com.belbelix.sdk.consts.AdType;
import com.belbelix.sdk.mediation.ResponseStatus;

import java.util.HashMap;
import java.util.Map;

public class AdUnitStorage {
	private static final Map<String, AdUnitStorage> storages = new HashMap<>();

	private int requests;
	private ResponseStatus lastStatus;

	public static synchronized AdUnitStorage getInstance(String adUnitId, AdType adType) {
		String key = adType + "/" + adUnitId;
		AdUnitStorage storage = storages.get(key);
		if (storage == null) {
			storage = new AdUnitStorage();
			storages.put(key, storage);
		}
		return storage;
	}

	public synchronized void recordRequest() {
		requests++;
	}

	public synchronized void recordStatus(ResponseStatus status) {
		lastStatus = status;
	}
}
