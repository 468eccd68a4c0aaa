/* Stand-in for the Corona runtime (host program): the running activity and the runtime listeners. */
package com.ansca.corona;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public class CoronaEnvironment {
	private static final List<CoronaRuntimeListener> listeners = new ArrayList<>();
	private static CoronaActivity activity;
	private static Context applicationContext;

	public static synchronized void addRuntimeListener(CoronaRuntimeListener listener) {
		listeners.add(listener);
	}

	public static synchronized void removeRuntimeListener(CoronaRuntimeListener listener) {
		listeners.remove(listener);
	}

	static synchronized int listenerCount() {
		return listeners.size();
	}

	static synchronized List<CoronaRuntimeListener> listenersFrom(int index) {
		return new ArrayList<>(listeners.subList(Math.min(index, listeners.size()), listeners.size()));
	}

	public static synchronized CoronaActivity getCoronaActivity() {
		return activity;
	}

	public static synchronized Context getApplicationContext() {
		return activity != null ? activity.getApplicationContext() : applicationContext;
	}

	static synchronized void setCoronaActivity(CoronaActivity coronaActivity) {
		if (coronaActivity != null) {
			applicationContext = coronaActivity.getApplicationContext();
		} else {
			listeners.clear();
		}
		activity = coronaActivity;
	}
}
