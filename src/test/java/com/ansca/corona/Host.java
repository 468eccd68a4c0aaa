package com.ansca.corona;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.PixelFormat;
import android.os.Looper;
import android.os.SystemClock;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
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
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowSurfaceView;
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
import java.util.function.BooleanSupplier;

/**
 * The host side of the start, under Robolectric: runs CoronaActivity on a Lua script, lets
 * simulated time run, starts the activities the code starts as Android would (a result reaches
 * the starter's onActivityResult, and the screen turns where an activity asks for it) and the
 * services it starts (until they stop themselves), fires
 * alarms when they are due, completes web page loads, gives surfaces to SurfaceViews, plays every
 * video for MEDIA_MS, has a browser for web links, and finishes the activity at the end.
 */
public final class Host {
	private static final long STEP_MS = 50;

	private final ActivityController<CoronaActivity> corona;
	private final List<Child> children = new ArrayList<>();
	private final List<Intent> opened = new ArrayList<>();
	private final List<ServiceController<? extends Service>> services = new ArrayList<>();
	private int startId;
	private final Map<ShadowAlarmManager.ScheduledAlarm, Long> alarmsDue = new IdentityHashMap<>();
	private final Set<View> viewsSeen = Collections.newSetFromMap(new IdentityHashMap<>());

	private static final class Child {
		final ActivityController<? extends Activity> controller;
		final int requestCode;

		Child(ActivityController<? extends Activity> controller, int requestCode) {
			this.controller = controller;
			this.requestCode = requestCode;
		}
	}

	/** How long every video plays here, in milliseconds. */
	public static final int MEDIA_MS = 5000;

	private Host(String script) {
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(MEDIA_MS, 100));
		installBrowser();
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), CoronaActivity.class);
		intent.putExtra("script", script);
		corona = Robolectric.buildActivity(CoronaActivity.class, intent).setup();
		// Scripts reach the host as the global "host", to act as a user would on started screens.
		activity().getRuntime().getLuaState().getGlobals().set("host", CoerceJavaToLua.coerce(this));
	}

	/** The device has a browser for web links. */
	private static void installBrowser() {
		ShadowPackageManager packages = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
		ComponentName browser = new ComponentName("com.android.browser", "com.android.browser.BrowserActivity");
		packages.addActivityIfNotPresent(browser);
		IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
		filter.addCategory(Intent.CATEGORY_DEFAULT);
		filter.addDataScheme("http");
		filter.addDataScheme("https");
		packages.addIntentFilterForActivity(browser, filter);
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

	/** Lets simulated time run until done holds, giving the app's own threads real time too. */
	public Host runUntil(BooleanSupplier done) {
		long end = System.nanoTime() + 20_000_000_000L;
		while (!done.getAsBoolean()) {
			if (System.nanoTime() > end) {
				throw new AssertionError("still waiting after 20 s");
			}
			run(STEP_MS);
		}
		return this;
	}

	/** Lets simulated time run for the given milliseconds, and the app's own threads a moment. */
	public Host run(long millis) {
		for (long t = 0; t < millis; t += STEP_MS) {
			try {
				Thread.sleep(2);
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			}
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(STEP_MS));
			startActivities();
			finishChildren();
			fireAlarms();
			runServices();
			deviceWork();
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
		ActivityController<? extends Activity> controller = Robolectric.buildActivity(type, intent).setup();
		int requested = controller.get().getRequestedOrientation();
		int current = controller.get().getResources().getConfiguration().orientation;
		if (requested == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE && current != Configuration.ORIENTATION_LANDSCAPE
				|| requested == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT && current != Configuration.ORIENTATION_PORTRAIT) {
			// The screen turns as the activity asked, and the activity is made again for it.
			RuntimeEnvironment.setQualifiers(requested == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE ? "+land" : "+port");
			controller.configurationChange();
		}
		children.add(new Child(controller, requestCode));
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

	/** Runs the services started, and destroys each one that stops itself. */
	@SuppressWarnings("unchecked")
	private void runServices() {
		Intent intent;
		while ((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
			try {
				Class<? extends Service> type = (Class<? extends Service>) Class.forName(intent.getComponent().getClassName());
				services.add(Robolectric.buildService(type, intent).create().startCommand(0, ++startId));
			} catch (ClassNotFoundException e) {
				throw new IllegalStateException(e);
			}
		}
		for (ServiceController<? extends Service> service : new ArrayList<>(services)) {
			if (shadowOf(service.get()).isStoppedBySelf()) {
				services.remove(service);
				service.destroy();
			}
		}
	}

	/** The services running now. */
	public List<Service> services() {
		List<Service> running = new ArrayList<>();
		for (ServiceController<? extends Service> service : services) {
			running.add(service.get());
		}
		return running;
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
	 * What the device does for the views of its windows (popups and the running screens), which
	 * Robolectric leaves undone: each
	 * WebView gets its page loads reported to its client (started, then finished), a load made
	 * before it was shown too; each SurfaceView gets its surface, and its callbacks hear of it.
	 */
	private void deviceWork() {
		WindowManager windows = (WindowManager) RuntimeEnvironment.getApplication().getSystemService(Context.WINDOW_SERVICE);
		Set<View> roots = Collections.newSetFromMap(new IdentityHashMap<>());
		roots.addAll(((ShadowWindowManagerImpl) Shadow.extract(windows)).getViews());
		roots.add(activity().getWindow().getDecorView());
		for (Child child : children) {
			roots.add(child.controller.get().getWindow().getDecorView());
		}
		for (View root : roots) {
			for (View view : views(root, new ArrayList<>())) {
				if (view instanceof SurfaceView && viewsSeen.add(view)) {
					ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf((SurfaceView) view).getFakeSurfaceHolder();
					for (SurfaceHolder.Callback callback : new ArrayList<>(holder.getCallbacks())) {
						callback.surfaceCreated(holder);
						callback.surfaceChanged(holder, PixelFormat.RGBA_8888, view.getWidth(), view.getHeight());
					}
				}
				if (view instanceof WebView && viewsSeen.add(view)) {
					WebView webView = (WebView) view;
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

	private static List<View> views(View view, List<View> found) {
		found.add(view);
		if (view instanceof ViewGroup && !(view instanceof WebView)) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				views(((ViewGroup) view).getChildAt(i), found);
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
