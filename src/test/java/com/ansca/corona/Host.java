package com.ansca.corona;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Service;
import android.app.job.JobInfo;
import android.app.job.JobParameters;
import android.app.job.JobScheduler;
import android.app.job.JobService;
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
 * the starter's onActivityResult, the screen turns where an activity asks for it, and the running
 * game, asked for with CLEAR_TOP and SINGLE_TOP, comes to the front and gets the intent) and the
 * services it starts (until they stop themselves), fires alarms when they are due, runs scheduled
 * jobs once their latency has passed (until they finish), completes web page loads, gives surfaces
 * to SurfaceViews, plays every video for MEDIA_MS, has a browser for web links, and finishes the
 * activity at the end. While nothing is due for a while, simulated time runs on to the next thing
 * that is.
 */
public final class Host {
	private static final long STEP_MS = 50;
	/** How long nothing must have been due before simulated time runs on to the next thing that is. */
	private static final long QUIET_MS = 5000;
	private static Host starting;

	private final ActivityController<CoronaActivity> corona;
	private final List<Child> children = new ArrayList<>();
	private final List<Intent> opened = new ArrayList<>();
	private final List<ServiceController<? extends Service>> services = new ArrayList<>();
	private int startId;
	private final Map<ShadowAlarmManager.ScheduledAlarm, Long> alarmsDue = new IdentityHashMap<>();
	/** The wall clock when the alarms were last looked at (or the script began): an alarm seen now was set after it. */
	private long wallClockSeen;
	private final Map<JobInfo, Long> jobsDue = new IdentityHashMap<>();
	private final List<ServiceController<? extends JobService>> jobs = new ArrayList<>();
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
		// Scripts reach the host as the global "host" from their first line, to act as a user would
		// on started screens.
		intent.putExtra("script", scriptFile("host = luajava.bindClass('com.ansca.corona.Host'):starting()\n"
				+ "return dofile([==[" + script + "]==])\n"));
		starting = this;
		corona = Robolectric.buildActivity(CoronaActivity.class, intent);
		corona.setup();
	}

	/** The host whose CoronaActivity is being made. */
	public static Host starting() {
		starting.wallClockSeen = Calendar.getInstance().getTimeInMillis();
		return starting;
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
		return start(scriptFile(code));
	}

	private static String scriptFile(String code) {
		try {
			File file = File.createTempFile("script", ".lua");
			file.deleteOnExit();
			Files.writeString(file.toPath(), code);
			return file.getPath();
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

	/**
	 * Lets simulated time run for the given milliseconds, and the app's own threads a moment each
	 * step. Once nothing has been due for QUIET_MS, a step runs on to the next thing that is.
	 */
	public Host run(long millis) {
		long quiet = 0;
		for (long t = 0; t < millis; ) {
			long step = quiet >= QUIET_MS ? Math.max(STEP_MS, Math.min(millis - t, untilDue())) : STEP_MS;
			try {
				Thread.sleep(2);
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			}
			fireAlarms();
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(step));
			startActivities();
			finishChildren();
			runJobs();
			runServices();
			deviceWork();
			t += step;
			quiet = untilDue() > STEP_MS ? quiet + step : 0;
		}
		return this;
	}

	/** Milliseconds until the next task of the main looper, alarm or job is due (0 while a job runs). */
	private long untilDue() {
		long due = Long.MAX_VALUE;
		Duration task = shadowOf(Looper.getMainLooper()).getNextScheduledTaskTime();
		if (!task.isZero()) {
			due = task.toMillis() - SystemClock.uptimeMillis();
		}
		for (long at : alarmsDue.values()) {
			due = Math.min(due, at - SystemClock.elapsedRealtime());
		}
		for (long at : jobsDue.values()) {
			due = Math.min(due, at - SystemClock.elapsedRealtime());
		}
		return jobs.isEmpty() ? due : 0;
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
		int toFront = Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP;
		if (type == CoronaActivity.class && (intent.getFlags() & toFront) == toFront) {
			// The running game: the screens above it finish, and it gets the intent.
			for (Child child : children) {
				child.controller.get().finish();
			}
			finishChildren();
			System.out.println("[host] brings the running CoronaActivity to the front with " + intent);
			corona.newIntent(intent);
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
			controller.configurationChange().visible();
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
					? SystemClock.elapsedRealtime() + a.triggerAtTime - wallClockSeen
					: a.triggerAtTime);
			if (SystemClock.elapsedRealtime() >= due) {
				alarmsDue.remove(alarm);
				alarms.fireAlarm(alarm);
			}
		}
		wallClockSeen = Calendar.getInstance().getTimeInMillis();
	}

	/**
	 * Starts each scheduled job once its minimum latency has passed since it was first seen (a
	 * one-off job leaves the schedule then), and destroys its service when the job has finished.
	 */
	@SuppressWarnings("unchecked")
	private void runJobs() {
		JobScheduler scheduler = (JobScheduler) RuntimeEnvironment.getApplication().getSystemService(Context.JOB_SCHEDULER_SERVICE);
		for (JobInfo job : scheduler.getAllPendingJobs()) {
			long due = jobsDue.computeIfAbsent(job, j -> SystemClock.elapsedRealtime() + j.getMinLatencyMillis());
			if (SystemClock.elapsedRealtime() < due) {
				continue;
			}
			jobsDue.remove(job);
			if (!job.isPeriodic()) {
				scheduler.cancel(job.getId());
			}
			ServiceController<? extends JobService> service;
			try {
				service = Robolectric.buildService((Class<? extends JobService>) Class.forName(job.getService().getClassName())).create();
			} catch (ClassNotFoundException e) {
				throw new IllegalStateException(e);
			}
			JobParameters params = new JobParameters(null, null, job.getId(), job.getExtras(), job.getTransientExtras(),
					null, 0, false, false, false, null, null, null);
			if (service.get().onStartJob(params)) {
				jobs.add(service);
			} else {
				service.destroy();
			}
		}
		for (ServiceController<? extends JobService> job : new ArrayList<>(jobs)) {
			if (shadowOf(job.get()).getIsJobFinished()) {
				jobs.remove(job);
				job.destroy();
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
