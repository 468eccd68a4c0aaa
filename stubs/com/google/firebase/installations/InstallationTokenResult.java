/* Stand-in of Firebase Installations (service, not rebuilt): an auth token. */
package com.google.firebase.installations;

public class InstallationTokenResult {
	private final String token;

	InstallationTokenResult(String token) {
		this.token = token;
	}

	public String getToken() {
		return token;
	}
}
