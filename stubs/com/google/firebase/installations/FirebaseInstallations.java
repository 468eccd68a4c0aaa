/*
 * Stand-in of Firebase Installations (service, not rebuilt; no network): an installation id made
 * once per process, and an auth token made for it (a new one when a refresh is forced).
 */
package com.google.firebase.installations;

import com.google.android.gms.tasks.Task;

import java.util.UUID;

public class FirebaseInstallations {
	private static final FirebaseInstallations INSTANCE = new FirebaseInstallations();

	private final String id = UUID.randomUUID().toString().replace("-", "").substring(0, 22);
	private String token;

	public static FirebaseInstallations getInstance() {
		return INSTANCE;
	}

	public Task<String> getId() {
		return Task.forResult(id);
	}

	public synchronized Task<InstallationTokenResult> getToken(boolean forceRefresh) {
		if (token == null || forceRefresh) {
			token = id + "." + UUID.randomUUID();
		}
		return Task.forResult(new InstallationTokenResult(token));
	}
}
