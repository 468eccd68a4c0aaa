/*
 * Stand-in of Firebase Analytics (analytics service, not rebuilt; no network): keeps what it is
 * given (events with their parameters, user properties, the current screen, consent) and writes it
 * to android.util.Log.
 */
package com.google.firebase.analytics;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FirebaseAnalytics {
	private static final String TAG = "FA";
	private static FirebaseAnalytics instance;

	public enum ConsentType {
		AD_STORAGE, ANALYTICS_STORAGE, AD_USER_DATA, AD_PERSONALIZATION
	}

	public enum ConsentStatus {
		GRANTED, DENIED
	}

	/** A logged event: its name and parameters. */
	public static final class Event {
		public final String name;
		public final Bundle params;

		Event(String name, Bundle params) {
			this.name = name;
			this.params = params;
		}
	}

	private final List<Event> events = new ArrayList<>();
	private final Map<String, String> userProperties = new HashMap<>();
	private final Map<ConsentType, ConsentStatus> consent = new EnumMap<>(ConsentType.class);
	private String currentScreen;

	public static synchronized FirebaseAnalytics getInstance(Context context) {
		if (instance == null) {
			instance = new FirebaseAnalytics();
		}
		return instance;
	}

	/**
	 * Any event name is kept here, while Firebase Analytics checks names and parameters against
	 * its limits and reserved names.
	 */
	public synchronized void logEvent(String name, Bundle params) {
		Log.d(TAG, "event " + name + " " + params);
		events.add(new Event(name, params == null ? new Bundle() : new Bundle(params)));
	}

	public synchronized void setUserProperty(String name, String value) {
		Log.d(TAG, "user property " + name + " = " + value);
		userProperties.put(name, value);
	}

	public synchronized void setCurrentScreen(Activity activity, String screenName, String screenClassOverride) {
		Log.d(TAG, "screen " + screenName);
		currentScreen = screenName;
	}

	public synchronized void setConsent(Map<ConsentType, ConsentStatus> consentSettings) {
		Log.d(TAG, "consent " + consentSettings);
		consent.putAll(consentSettings);
	}

	/**
	 * This getter and the two below exist only in this stub; Firebase Analytics cannot read back
	 * what was logged.
	 */
	public synchronized List<Event> getEvents() {
		return new ArrayList<>(events);
	}

	public synchronized Map<String, String> getUserProperties() {
		return new HashMap<>(userProperties);
	}

	public synchronized String getCurrentScreen() {
		return currentScreen;
	}
}
