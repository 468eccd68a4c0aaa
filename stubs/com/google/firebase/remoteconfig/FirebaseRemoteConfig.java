/*
 * Stand-in of Firebase Remote Config (service, not rebuilt; no network). Values come from the
 * defaults it was given, kept as strings and converted on reading, as Remote Config does (a value
 * that does not convert reads as false, 0 or ""); a fetch succeeds with nothing new, so activating
 * changes nothing.
 */
package com.google.firebase.remoteconfig;

import com.google.android.gms.tasks.Task;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FirebaseRemoteConfig {
	public static final int LAST_FETCH_STATUS_SUCCESS = -1;
	public static final int LAST_FETCH_STATUS_NO_FETCH_YET = 0;

	private static final List<String> TRUE_VALUES = Arrays.asList("1", "true", "t", "yes", "y", "on");
	private static final FirebaseRemoteConfig INSTANCE = new FirebaseRemoteConfig();

	private final Map<String, String> defaults = new HashMap<>();
	private FirebaseRemoteConfigSettings settings = new FirebaseRemoteConfigSettings.Builder().build();
	private long fetchTimeMillis = -1;
	private int lastFetchStatus = LAST_FETCH_STATUS_NO_FETCH_YET;

	public static FirebaseRemoteConfig getInstance() {
		return INSTANCE;
	}

	public synchronized Task<Void> setConfigSettingsAsync(FirebaseRemoteConfigSettings configSettings) {
		settings = configSettings;
		return Task.forResult(null);
	}

	public synchronized Task<Void> setDefaultsAsync(Map<String, Object> defaultsMap) {
		defaults.clear();
		for (Map.Entry<String, Object> entry : defaultsMap.entrySet()) {
			defaults.put(entry.getKey(), String.valueOf(entry.getValue()));
		}
		return Task.forResult(null);
	}

	public synchronized String getString(String key) {
		String value = defaults.get(key);
		return value == null ? "" : value;
	}

	public boolean getBoolean(String key) {
		return TRUE_VALUES.contains(getString(key).toLowerCase());
	}

	public double getDouble(String key) {
		try {
			return Double.parseDouble(getString(key));
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	/** A whole number, also where the default was given as a number with ".0". */
	public long getLong(String key) {
		try {
			return Long.parseLong(getString(key));
		} catch (NumberFormatException e) {
			double value = getDouble(key);
			return value == Math.rint(value) ? (long) value : 0;
		}
	}

	public synchronized Task<Void> fetch() {
		fetchTimeMillis = System.currentTimeMillis();
		lastFetchStatus = LAST_FETCH_STATUS_SUCCESS;
		return Task.forResult(null);
	}

	/** Nothing fetched is new, so nothing is activated: false. */
	public Task<Boolean> activate() {
		return Task.forResult(false);
	}

	public Task<Boolean> fetchAndActivate() {
		fetch();
		return activate();
	}

	public synchronized FirebaseRemoteConfigInfo getInfo() {
		return new FirebaseRemoteConfigInfo(fetchTimeMillis, lastFetchStatus, settings);
	}
}
