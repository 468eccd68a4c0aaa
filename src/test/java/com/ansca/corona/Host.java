package com.ansca.corona;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebView;

import com.naef.jnlua.LuaState;

import org.luaj.vm2.LuaValue;
import org.luaj.vm2.lib.jse.CoerceJavaToLua;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowWebView;
import org.robolectric.shadows.ShadowWindowManagerImpl;
import org.robolectric.shadow.api.Shadow;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * The host side of the start, under Robolectric: runs CoronaActivity on a Lua script, lets
 * simulated time run, starts the activities the code starts as Android would (a result reaches
 * the starter's onActivityResult), fires alarms when they are due, completes web page loads, and
 * finishes the activity at the end.
 */
public final class Host {
	private static final long STEP_MS = 50;

	private final ActivityController<CoronaActivity> corona;
	private final List<Child> children = new ArrayList<>();
	private final List<Intent> opened = new ArrayList<>();
	private final Map<ShadowAlarmManager.ScheduledAlarm, Long> alarmsDue = new IdentityHashMap<>();
	private final Set<WebView> webViewsSeen = Collections.newSetFromMap(new IdentityHashMap<>());

	private static final class Child {
		final ActivityController<? extends Activity> controller;
		final int requestCode;

		Child(ActivityController<? extends Activity> controller, int requestCode) {
			this.controller = controller;
			this.requestCode = requestCode;
		}
	}

	private Host(String script) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), CoronaActivity.class);
		intent.putExtra("script", script);
		corona = Robolectric.buildActivity(CoronaActivity.class, intent).setup();
		// Scripts reach the host as the global "host", to act as a user would on started screens.
		activity().getRuntime().getLuaState().getGlobals().set("host", CoerceJavaToLua.coerce(this));
	}

	/** Starts CoronaActivity on the script file. */
	public static Host start(String script) {
		return new Host(script);
	}

	/** Starts CoronaActivity on the Lua code given. */
	public static Host lua(String code) {
		try {
			File file = File.createTempFile("script", ".lua");
			file.deleteOnExit();
			Files.writeString(file.toPath(), code);
			return start(file.getPath());
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
	}

	public CoronaActivity activity() {
		return corona.get();
	}

	/** A global of the running script. */
	public LuaValue global(String name) {
		return activity().getRuntime().getLuaState().getGlobals().get(name);
	}

	/** Runs Lua code in the running script's VM. */
	public void exec(String code) {
		LuaState L = activity().getRuntime().getLuaState();
		L.getGlobals().load(code, "=exec").call();
	}

	/** Lets simulated time run for the given milliseconds. */
	public Host run(long millis) {
		for (long t = 0; t < millis; t += STEP_MS) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(STEP_MS));
			startActivities();
			finishChildren();
			fireAlarms();
			loadPages();
		}
		return this;
	}

	/** Every start is logged twice (with and without its request code), in step: take both. */
	private void startActivities() {
		Intent intent;
		while ((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
			ShadowActivity.IntentForResult forResult = shadowOf(activity()).getNextStartedActivityForResult();
			start(intent, forResult != null && forResult.intent.filterEquals(intent) ? forResult.requestCode : -1);
		}
	}

	@SuppressWarnings("unchecked")
	private void start(Intent intent, int requestCode) {
		Class<? extends Activity> type = null;
		if (intent.getComponent() != null) {
			try {
				type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
			} catch (ClassNotFoundException e) {
				type = null;
			}
		}
		if (type == null) {
			System.out.println("[host] opens " + intent.getAction() + " " + intent.getDataString());
			opened.add(intent);
			return;
		}
		if (children.isEmpty()) {
			corona.pause();
		}
		children.add(new Child(Robolectric.buildActivity(type, intent).setup(), requestCode));
	}

	private void finishChildren() {
		for (Child child : new ArrayList<>(children)) {
			Activity activity = child.controller.get();
			if (!activity.isFinishing()) {
				continue;
			}
			children.remove(child);
			child.controller.pause().stop().destroy();
			if (children.isEmpty()) {
				corona.resume();
			}
			if (child.requestCode >= 0) {
				ShadowActivity shadow = shadowOf(activity);
				shadowOf(activity()).callOnActivityResult(child.requestCode, shadow.getResultCode(), shadow.getResultIntent());
			}
		}
	}

	/**
	 * Fires the alarms that are due. An RTC alarm is due when as much simulated time has run as
	 * lay between its trigger time and the wall clock when it was first seen.
	 */
	private void fireAlarms() {
		ShadowAlarmManager alarms = shadowOf((AlarmManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.ALARM_SERVICE));
		for (ShadowAlarmManager.ScheduledAlarm alarm : alarms.getScheduledAlarms()) {
			boolean rtc = alarm.type == AlarmManager.RTC || alarm.type == AlarmManager.RTC_WAKEUP;
			long due = alarmsDue.computeIfAbsent(alarm, a -> rtc
					? SystemClock.elapsedRealtime() + a.triggerAtTime - Calendar.getInstance().getTimeInMillis()
					: a.triggerAtTime);
			if (SystemClock.elapsedRealtime() >= due) {
				alarmsDue.remove(alarm);
				alarms.fireAlarm(alarm);
			}
		}
	}

	/**
	 * Robolectric's WebView loads nothing by itself: each WebView shown in a window gets its page
	 * loads reported to its client (started, then finished), a load made before it was shown too.
	 */
	private void loadPages() {
		WindowManager windows = (WindowManager) RuntimeEnvironment.getApplication().getSystemService(Context.WINDOW_SERVICE);
		for (View root : ((ShadowWindowManagerImpl) Shadow.extract(windows)).getViews()) {
			for (WebView webView : webViews(root, new ArrayList<>())) {
				if (webViewsSeen.add(webView)) {
					ShadowWebView shadow = shadowOf(webView);
					shadow.performSuccessfulPageLoadClientCallbacks();
					String url = shadow.getLastLoadedUrl();
					if (url == null && shadow.getLastLoadDataWithBaseURL() != null) {
						url = shadow.getLastLoadDataWithBaseURL().historyUrl;
					}
					if ((url != null || shadow.getLastLoadDataWithBaseURL() != null) && shadow.getWebViewClient() != null) {
						shadow.getWebViewClient().onPageStarted(webView, url, null);
						shadow.getWebViewClient().onPageFinished(webView, url);
					}
				}
			}
		}
	}

	private static List<WebView> webViews(View view, List<WebView> found) {
		if (view instanceof WebView) {
			found.add((WebView) view);
		} else if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				webViews(((ViewGroup) view).getChildAt(i), found);
			}
		}
		return found;
	}

	/** The intents started for other apps, such as a browser. */
	public List<Intent> opened() {
		return opened;
	}

	/** The screen started last that is still running, or null. */
	public Activity top() {
		return children.isEmpty() ? null : children.get(children.size() - 1).controller.get();
	}

	/** Finishes the activity, so that the plugins get onSuspended and onExiting. */
	public void finish() {
		activity().finish();
		corona.pause().stop().destroy();
	}
}
