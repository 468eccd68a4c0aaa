/* Stand-in for the SafeDK runtime (monitoring SDK): keeps the start-time measures it is given. */
package com.safedk.android.analytics;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class StartTimeStats {
	private static final StartTimeStats INSTANCE = new StartTimeStats();

	/** A finished measure: which SDK, which call, and how long it took in milliseconds. */
	public static final class Measure {
		public final String sdk;
		public final String signature;
		public final long millis;

		Measure(String sdk, String signature, long millis) {
			this.sdk = sdk;
			this.signature = signature;
			this.millis = millis;
		}
	}

	private final Map<String, String> sdks = new HashMap<>();
	private final Map<String, Long> starts = new HashMap<>();
	private final List<Measure> measures = new ArrayList<>();

	public static StartTimeStats getInstance() {
		return INSTANCE;
	}

	public synchronized void startMeasure(String sdk, String signature) {
		sdks.put(signature, sdk);
		starts.put(signature, System.currentTimeMillis());
	}

	/** Ends the measure started for the signature; a stop with no start is ignored. */
	public synchronized void stopMeasure(String signature) {
		Long start = starts.remove(signature);
		if (start != null) {
			measures.add(new Measure(sdks.remove(signature), signature, System.currentTimeMillis() - start));
		}
	}

	public synchronized List<Measure> getMeasures() {
		return new ArrayList<>(measures);
	}
}
