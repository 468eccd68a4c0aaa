/*
 * Stand-in of Firebase Crashlytics (crash reporting service, not rebuilt; no network): keeps the
 * log messages, custom keys and recorded exceptions it is given, and writes them to
 * android.util.Log.
 */
package com.google.firebase.crashlytics;

import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FirebaseCrashlytics {
	private static final String TAG = "Crashlytics";
	private static final FirebaseCrashlytics INSTANCE = new FirebaseCrashlytics();

	private final List<String> messages = new ArrayList<>();
	private final Map<String, Object> customKeys = new HashMap<>();
	private final List<Throwable> exceptions = new ArrayList<>();

	public static FirebaseCrashlytics getInstance() {
		return INSTANCE;
	}

	public synchronized void log(String message) {
		Log.d(TAG, message);
		messages.add(message);
	}

	public void setCustomKey(String key, String value) {
		putKey(key, value);
	}

	public void setCustomKey(String key, boolean value) {
		putKey(key, value);
	}

	public void setCustomKey(String key, double value) {
		putKey(key, value);
	}

	/**
	 * Keys are not capped here, while Crashlytics keeps at most 64 custom keys.
	 */
	private synchronized void putKey(String key, Object value) {
		Log.d(TAG, "key " + key + " = " + value);
		customKeys.put(key, value);
	}

	public synchronized void recordException(Throwable throwable) {
		Log.e(TAG, "non-fatal", throwable);
		exceptions.add(throwable);
	}

	/**
	 * This getter and the two below exist only in this stub; Crashlytics cannot read back what it
	 * was given.
	 */
	public synchronized List<String> getMessages() {
		return new ArrayList<>(messages);
	}

	public synchronized Map<String, Object> getCustomKeys() {
		return new HashMap<>(customKeys);
	}

	public synchronized List<Throwable> getRecordedExceptions() {
		return new ArrayList<>(exceptions);
	}
}
