/*
 * Plain stand-in of the Fyber SDK (ad service, not rebuilt; no network): started with an app id;
 * start() refuses an empty one, as the SDK does.
 */
package com.fyber;

import android.app.Activity;
import android.content.Context;

import java.util.Collections;
import java.util.Set;
import java.util.WeakHashMap;

public class Fyber {
	/** The applications in which the SDK was started. */
	private static final Set<Context> started = Collections.newSetFromMap(new WeakHashMap<Context, Boolean>());

	private final String appId;
	private final Context app;

	private Fyber(String appId, Activity activity) {
		this.appId = appId;
		this.app = activity.getApplicationContext();
	}

	public static Fyber with(String appId, Activity activity) {
		return new Fyber(appId, activity);
	}

	public Fyber withSecurityToken(String securityToken) {
		return this;
	}

	public Settings start() {
		if (appId == null || appId.isEmpty()) {
			throw new IllegalArgumentException("Fyber: the app id must not be empty");
		}
		synchronized (started) {
			started.add(app);
		}
		return new Settings();
	}

	public static boolean isStarted(Context context) {
		synchronized (started) {
			return started.contains(context.getApplicationContext());
		}
	}

	public static class Settings {
		private boolean notifyOnCompletion = true;
		private boolean notifyOnReward = true;

		public Settings notifyUserOnCompletion(boolean notify) {
			notifyOnCompletion = notify;
			return this;
		}

		public Settings notifyUserOnReward(boolean notify) {
			notifyOnReward = notify;
			return this;
		}
	}
}
