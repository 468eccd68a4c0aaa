/* Stand-in of Firebase Remote Config (service, not rebuilt): its settings. */
package com.google.firebase.remoteconfig;

public class FirebaseRemoteConfigSettings {
	private final long fetchTimeoutInSeconds;
	private final long minimumFetchIntervalInSeconds;

	private FirebaseRemoteConfigSettings(Builder builder) {
		fetchTimeoutInSeconds = builder.fetchTimeoutInSeconds;
		minimumFetchIntervalInSeconds = builder.minimumFetchIntervalInSeconds;
	}

	public long getFetchTimeoutInSeconds() {
		return fetchTimeoutInSeconds;
	}

	public long getMinimumFetchIntervalInSeconds() {
		return minimumFetchIntervalInSeconds;
	}

	public static class Builder {
		private long fetchTimeoutInSeconds = 60;
		private long minimumFetchIntervalInSeconds = 12 * 60 * 60;

		/**
		 * A negative value is kept here, where Remote Config's builder throws
		 * IllegalArgumentException; the setter below does the same.
		 */
		public Builder setFetchTimeoutInSeconds(long seconds) {
			fetchTimeoutInSeconds = seconds;
			return this;
		}

		public Builder setMinimumFetchIntervalInSeconds(long seconds) {
			minimumFetchIntervalInSeconds = seconds;
			return this;
		}

		public FirebaseRemoteConfigSettings build() {
			return new FirebaseRemoteConfigSettings(this);
		}
	}
}
