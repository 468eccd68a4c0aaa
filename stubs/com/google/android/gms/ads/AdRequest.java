/* Plain stand-in of the Google Mobile Ads SDK (ad service, not rebuilt): an ad request and its builder. */
package com.google.android.gms.ads;

import android.os.Bundle;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class AdRequest {
	public static final int ERROR_CODE_NO_FILL = 3;
	public static final String DEVICE_ID_EMULATOR = "emulator";

	private final Set<String> testDevices;
	private final boolean childDirected;
	private final Map<Class<?>, Bundle> networkExtras;

	/**
	 * Nothing reads these copies in this stub, while the Google Mobile Ads SDK uses them to shape
	 * which ads it serves.
	 */
	private AdRequest(Builder builder) {
		testDevices = new HashSet<>(builder.testDevices);
		childDirected = builder.childDirected;
		networkExtras = new HashMap<>(builder.networkExtras);
	}

	public static class Builder {
		private final Set<String> testDevices = new HashSet<>();
		private boolean childDirected;
		private final Map<Class<?>, Bundle> networkExtras = new HashMap<>();

		public Builder addTestDevice(String deviceId) {
			testDevices.add(deviceId);
			return this;
		}

		public Builder tagForChildDirectedTreatment(boolean childDirected) {
			this.childDirected = childDirected;
			return this;
		}

		public Builder addNetworkExtrasBundle(Class<?> adapter, Bundle extras) {
			networkExtras.put(adapter, extras);
			return this;
		}

		public AdRequest build() {
			return new AdRequest(this);
		}
	}
}
