/*
 * Exposes Chartboost interstitials to Lua as a library of six functions and keeps the SDK in step
 * with the Corona runtime lifecycle. invoke registers init, isLoaded, show, load, SetDebugMode and
 * SetSDKLogging. init must succeed first, because show, load, isLoaded and SetSDKLogging check
 * cb_initialized and otherwise return false or do nothing. Work that touches the SDK in init, show
 * and load is posted to the activity's UI thread while the Lua call returns at once, and the
 * outcomes arrive later as ChartboostEvent events from ChartboostListener. Each SDK or Corona call
 * goes through a static helper that logs it, skips it when DexBridge reports that SDK disabled,
 * and times it with StartTimeStats.
 */
package plugin.bubadu.lib_ads.chartboost;

import android.app.Activity;

import com.ansca.corona.CoronaActivity;
import com.ansca.corona.CoronaEnvironment;
import com.ansca.corona.CoronaLua;
import com.ansca.corona.CoronaRuntime;
import com.ansca.corona.CoronaRuntimeListener;
import com.bubadu.utils.BL_Events;
import com.chartboost.sdk.Chartboost;
import com.chartboost.sdk.ChartboostDelegate;
import com.chartboost.sdk.Libraries.CBLogging;
import com.naef.jnlua.JavaFunction;
import com.naef.jnlua.LuaState;
import com.naef.jnlua.NamedJavaFunction;
import com.safedk.android.internal.DexBridge;
import com.safedk.android.utils.Logger;

import java.util.HashMap;
import java.util.Map;

@SuppressWarnings("unused")
public class LuaLoader implements JavaFunction, CoronaRuntimeListener
{
	private static final String TAG = "plugin.chartboost 1.02";
	private static final String PLUGIN_VERSION = "plugin.bubadu.lib_ads.chartboost 1.02";

	/**
	 * Gates print_debug output; it stays off until Lua calls SetDebugMode(true).
	 */
	private boolean debug_mode = false;
	/**
	 * Set by init once start-up is queued, and nothing shown clears it, so the start-up runnable
	 * is queued at most once per loader; show, load, isLoaded and SetSDKLogging all test it.
	 */
	private boolean cb_initialized = false;

	/**
	 * Built once in the constructor and handed to the SDK inside init's UI-thread start-up; it is
	 * null when the Chartboost SDK was reported disabled at construction.
	 */
	private ChartboostDelegate chartBoostDelegate;
	/**
	 * onExiting passes this to coronaDeleteRef and then resets it to -1.
	 */
	private int fListener;

	/**
	 * Registering as a runtime listener here is what routes suspend, resume and exit into
	 * onSuspended, onResumed and onExiting, and from there into the Chartboost lifecycle calls.
	 */
	public LuaLoader() {
		chartBoostDelegate = newChartboostListener(this);
		fListener = -1;
		coronaAddRuntimeListener(this);
	}

	/**
	 * Writes to standard output only while debug_mode is true, so every trace line of the plugin
	 * is silent by default.
	 */
	private void print_debug(String msg) {
		if(debug_mode) System.out.println(TAG + ": " + msg);
	}

	/**
	 * Reads the library name from stack index 1 and registers the six functions as a table under
	 * that name; returning 1 hands back the table that register leaves on the stack.
	 */
	@Override
	public int invoke(LuaState L) {
		NamedJavaFunction[] luaFunctions = new NamedJavaFunction[] {
				new init(),
				new isLoaded(),
				new show(),
				new load(),
				new SetDebugMode(),
				new SetSDKLogging()
		};
		String libName = L.toString( 1 );
		L.register(libName, luaFunctions);
		return 1;
	}

	@Override
	public void onLoaded(CoronaRuntime runtime) {
		print_debug("onLoaded");
	}

	@Override
	public void onStarted(CoronaRuntime runtime) {
		print_debug("onStarted");
	}

	/**
	 * init turns the SDK's own activity callbacks off, so the plugin reports a pause itself with
	 * the current activity; this runs whether or not init has happened.
	 */
	@Override
	public void onSuspended(CoronaRuntime runtime) {
		print_debug("onSuspended");
		chartboostOnPause(coronaGetCoronaActivity());
	}

	/**
	 * Counterpart of onSuspended, forwarding resume to Chartboost.onResume with the current
	 * activity.
	 */
	@Override
	public void onResumed(CoronaRuntime runtime) {
		print_debug("onResumed");
		chartboostOnResume(coronaGetCoronaActivity());
	}

	/**
	 * Tears down in order: Chartboost.onDestroy first, then the registry reference in fListener is
	 * released and reset to -1 so a later call does not hold a released reference.
	 */
	@Override
	public void onExiting(CoronaRuntime runtime) {
		print_debug("onExiting");
		chartboostOnDestroy(coronaGetCoronaActivity());
		coronaDeleteRef(coronaGetLuaState(runtime), fListener);
		fListener = -1;
	}

	/**
	 * Lua init(appId, appSignature): returns true when start-up is queued or was already queued,
	 * and false when the arguments cannot be read or there is no activity.
	 */
	private class init implements NamedJavaFunction {
		@Override
		public String getName() {
			return "init";
		}

		@Override
		public int invoke(final LuaState L) {
			print_debug("init");

			// A repeat call skips straight to returning true without touching the SDK or reading
			// its arguments.
			if(!cb_initialized) {

				String chartboost_appid;
				String chartboost_appsignature;

				// Both arguments are read before any state changes, so a failure here returns
				// false with cb_initialized still false and a later init can try again.
				try {
					chartboost_appid = L.checkString(1, "");
					chartboost_appsignature = L.checkString(2, "");
				}catch (Exception ex){
					ex.printStackTrace();
					L.pushBoolean(false);
					return 1;
				}

				// A null activity also leaves cb_initialized false, so init can be retried once an
				// activity exists.
				final CoronaActivity activity = coronaGetCoronaActivity();
				if (activity == null)
				{
					print_debug("No activity");
					L.pushBoolean(false);
				}
				else
				{
					// Order of start-up: the SDK is started with the id and signature, activity
					// callbacks are turned off because onSuspended, onResumed and onExiting
					// forward those events, the delegate is installed, onCreate and onStart are
					// called for the current activity, and auto-caching is turned off so caching
					// is left to load.
					Runnable runnableActivity =
							new Runnable() {
								public void run() {

									chartboostStartWithAppId(activity, chartboost_appid, chartboost_appsignature);
									chartboostSetActivityCallbacks(false);
									chartboostSetDelegate(chartBoostDelegate);
									chartboostOnCreate(activity);
									chartboostOnStart(activity);
									chartboostSetAutoCacheAds(false);

								}
							};

					// Set before the start-up is queued, so a second init issued before it runs
					// takes the "Already initialized" path.
					cb_initialized = true;
					// The true pushed below means the start-up was posted, not that the SDK has
					// finished starting; the steps run on the UI thread.
					coronaRunOnUiThread(activity, runnableActivity);
					L.pushBoolean(true);
				}
			}
			else{
				print_debug("Already initialized");
				L.pushBoolean(true);
			}
			return 1;
		}

		/**
		 * Called on the UI thread from the start-up runnable, after the delegate is set and before
		 * onStart.
		 */
		public static void chartboostOnCreate(Activity activity) {
			Logger.d("Chartboost|SafeDK: Call> Lcom/chartboost/sdk/Chartboost;->onCreate(Landroid/app/Activity;)V");
			if (!DexBridge.isSDKEnabled("com.chartboost")) {
				return;
			}
			com.safedk.android.analytics.StartTimeStats.getInstance().startMeasure("com.chartboost", "Lcom/chartboost/sdk/Chartboost;->onCreate(Landroid/app/Activity;)V");
			Chartboost.onCreate(activity);
			com.safedk.android.analytics.StartTimeStats.getInstance().stopMeasure("Lcom/chartboost/sdk/Chartboost;->onCreate(Landroid/app/Activity;)V");
		}

		public static void chartboostOnStart(Activity activity) {
			Logger.d("Chartboost|SafeDK: Call> Lcom/chartboost/sdk/Chartboost;->onStart(Landroid/app/Activity;)V");
			if (!DexBridge.isSDKEnabled("com.chartboost")) {
				return;
			}
			com.safedk.android.analytics.StartTimeStats.getInstance().startMeasure("com.chartboost", "Lcom/chartboost/sdk/Chartboost;->onStart(Landroid/app/Activity;)V");
			Chartboost.onStart(activity);
			com.safedk.android.analytics.StartTimeStats.getInstance().stopMeasure("Lcom/chartboost/sdk/Chartboost;->onStart(Landroid/app/Activity;)V");
		}

		/**
		 * When DexBridge reports the Corona SDK disabled, the runnable is not posted at all, so
		 * none of the start-up steps run.
		 */
		public static void coronaRunOnUiThread(CoronaActivity activity, Runnable runnable) {
			Logger.d("Corona|SafeDK: Call> Lcom/ansca/corona/CoronaActivity;->runOnUiThread(Ljava/lang/Runnable;)V");
			if (!DexBridge.isSDKEnabled("com.ansca.corona")) {
				return;
			}
			com.safedk.android.analytics.StartTimeStats.getInstance().startMeasure("com.ansca.corona", "Lcom/ansca/corona/CoronaActivity;->runOnUiThread(Ljava/lang/Runnable;)V");
			activity.runOnUiThread(runnable);
			com.safedk.android.analytics.StartTimeStats.getInstance().stopMeasure("Lcom/ansca/corona/CoronaActivity;->runOnUiThread(Ljava/lang/Runnable;)V");
		}

		public static void chartboostSetActivityCallbacks(boolean enabled) {
			Logger.d("Chartboost|SafeDK: Call> Lcom/chartboost/sdk/Chartboost;->setActivityCallbacks(Z)V");
			if (!DexBridge.isSDKEnabled("com.chartboost")) {
				return;
			}
			com.safedk.android.analytics.StartTimeStats.getInstance().startMeasure("com.chartboost", "Lcom/chartboost/sdk/Chartboost;->setActivityCallbacks(Z)V");
			Chartboost.setActivityCallbacks(enabled);
			com.safedk.android.analytics.StartTimeStats.getInstance().stopMeasure("Lcom/chartboost/sdk/Chartboost;->setActivityCallbacks(Z)V");
		}

		/**
		 * When the Corona SDK is reported disabled this returns the object
		 * DexBridge.generateEmptyObject makes for CoronaActivity; otherwise it returns
		 * CoronaEnvironment's current activity, which the callers test for null.
		 */
		public static CoronaActivity coronaGetCoronaActivity() {
			Logger.d("Corona|SafeDK: Call> Lcom/ansca/corona/CoronaEnvironment;->getCoronaActivity()Lcom/ansca/corona/CoronaActivity;");
			if (!DexBridge.isSDKEnabled("com.ansca.corona")) {
				return (CoronaActivity) DexBridge.generateEmptyObject("Lcom/ansca/corona/CoronaActivity;");
			}
			com.safedk.android.analytics.StartTimeStats.getInstance().startMeasure("com.ansca.corona", "Lcom/ansca/corona/CoronaEnvironment;->getCoronaActivity()Lcom/ansca/corona/CoronaActivity;");
			CoronaActivity localCoronaActivity = CoronaEnvironment.getCoronaActivity();
			com.safedk.android.analytics.StartTimeStats.getInstance().stopMeasure("Lcom/ansca/corona/CoronaEnvironment;->getCoronaActivity()Lcom/ansca/corona/CoronaActivity;");
			return localCoronaActivity;
		}

		/**
		 * Called with false during start-up, so the SDK is asked to cache an interstitial only
		 * when Lua calls load.
		 */
		public static void chartboostSetAutoCacheAds(boolean enabled) {
			Logger.d("Chartboost|SafeDK: Call> Lcom/chartboost/sdk/Chartboost;->setAutoCacheAds(Z)V");
			if (!DexBridge.isSDKEnabled("com.chartboost")) {
				return;
			}
			com.safedk.android.analytics.StartTimeStats.getInstance().startMeasure("com.chartboost", "Lcom/chartboost/sdk/Chartboost;->setAutoCacheAds(Z)V");
			Chartboost.setAutoCacheAds(enabled);
			com.safedk.android.analytics.StartTimeStats.getInstance().stopMeasure("Lcom/chartboost/sdk/Chartboost;->setAutoCacheAds(Z)V");
		}

		/**
		 * Receives the listener built in the constructor, which is null if the Chartboost SDK was
		 * reported disabled at that time.
		 */
		public static void chartboostSetDelegate(ChartboostDelegate delegate) {
			Logger.d("Chartboost|SafeDK: Call> Lcom/chartboost/sdk/Chartboost;->setDelegate(Lcom/chartboost/sdk/ChartboostDelegate;)V");
			if (!DexBridge.isSDKEnabled("com.chartboost")) {
				return;
			}
			com.safedk.android.analytics.StartTimeStats.getInstance().startMeasure("com.chartboost", "Lcom/chartboost/sdk/Chartboost;->setDelegate(Lcom/chartboost/sdk/ChartboostDelegate;)V");
			Chartboost.setDelegate(delegate);
			com.safedk.android.analytics.StartTimeStats.getInstance().stopMeasure("Lcom/chartboost/sdk/Chartboost;->setDelegate(Lcom/chartboost/sdk/ChartboostDelegate;)V");
		}

		/**
		 * First SDK step of start-up; the id and signature come straight from Lua arguments 1 and
		 * 2.
		 */
		public static void chartboostStartWithAppId(Activity activity, String appId, String appSignature) {
			Logger.d("Chartboost|SafeDK: Call> Lcom/chartboost/sdk/Chartboost;->startWithAppId(Landroid/app/Activity;Ljava/lang/String;Ljava/lang/String;)V");
			if (!DexBridge.isSDKEnabled("com.chartboost")) {
				return;
			}
			com.safedk.android.analytics.StartTimeStats.getInstance().startMeasure("com.chartboost", "Lcom/chartboost/sdk/Chartboost;->startWithAppId(Landroid/app/Activity;Ljava/lang/String;Ljava/lang/String;)V");
			Chartboost.startWithAppId(activity, appId, appSignature);
			com.safedk.android.analytics.StartTimeStats.getInstance().stopMeasure("Lcom/chartboost/sdk/Chartboost;->startWithAppId(Landroid/app/Activity;Ljava/lang/String;Ljava/lang/String;)V");
		}
	}

	/**
	 * Lua SetDebugMode(flag): sets debug_mode from argument 1 and returns no values; it works
	 * before init as well as after.
	 */
	private class SetDebugMode implements NamedJavaFunction {
		@Override
		public String getName() {
			return "SetDebugMode";
		}

		@Override
		public int invoke(final LuaState L) {
			debug_mode = L.checkBoolean(1);
			return 0;
		}
	}

	/**
	 * Lua SetSDKLogging(flag): maps true to CBLogging.Level.ALL and false to Level.NONE, but only
	 * after init; before it the argument is not read and the call only prints a trace line.
	 */
	private class SetSDKLogging implements NamedJavaFunction {
		@Override
		public String getName() {
			return "SetSDKLogging";
		}

		@Override
		public int invoke(final LuaState L) {
			print_debug("SetSDKLogging");

			if(cb_initialized) {
				boolean log_mode = L.checkBoolean(1);
				print_debug("SDK logging: " + log_mode);
				if(log_mode){
					chartboostSetLoggingLevel(getLevelAll());
				}else{
					chartboostSetLoggingLevel(getLevelNone());
				}
			}
			else{
				print_debug("Not initialized");
			}
			return 0;
		}

		public static void chartboostSetLoggingLevel(CBLogging.Level level) {
			Logger.d("Chartboost|SafeDK: Call> Lcom/chartboost/sdk/Chartboost;->setLoggingLevel(Lcom/chartboost/sdk/Libraries/CBLogging$Level;)V");
			if (!DexBridge.isSDKEnabled("com.chartboost")) {
				return;
			}
			com.safedk.android.analytics.StartTimeStats.getInstance().startMeasure("com.chartboost", "Lcom/chartboost/sdk/Chartboost;->setLoggingLevel(Lcom/chartboost/sdk/Libraries/CBLogging$Level;)V");
			Chartboost.setLoggingLevel(level);
			com.safedk.android.analytics.StartTimeStats.getInstance().stopMeasure("Lcom/chartboost/sdk/Chartboost;->setLoggingLevel(Lcom/chartboost/sdk/Libraries/CBLogging$Level;)V");
		}

		/**
		 * Reads CBLogging.Level.ALL with the same log, check and time steps as the call helpers;
		 * when the Chartboost SDK is reported disabled it returns the DexBridge-made object
		 * instead of the enum constant.
		 */
		public static CBLogging.Level getLevelAll() {
			Logger.d("Chartboost|SafeDK: SField> Lcom/chartboost/sdk/Libraries/CBLogging$Level;->ALL:Lcom/chartboost/sdk/Libraries/CBLogging$Level;");
			if (!DexBridge.isSDKEnabled("com.chartboost")) {
				return (CBLogging.Level) DexBridge.generateEmptyObject("Lcom/chartboost/sdk/Libraries/CBLogging$Level;");
			}
			com.safedk.android.analytics.StartTimeStats.getInstance().startMeasure("com.chartboost", "Lcom/chartboost/sdk/Libraries/CBLogging$Level;->ALL:Lcom/chartboost/sdk/Libraries/CBLogging$Level;");
			CBLogging.Level localLevel = CBLogging.Level.ALL;
			com.safedk.android.analytics.StartTimeStats.getInstance().stopMeasure("Lcom/chartboost/sdk/Libraries/CBLogging$Level;->ALL:Lcom/chartboost/sdk/Libraries/CBLogging$Level;");
			return localLevel;
		}

		/**
		 * Same as getLevelAll, for Level.NONE.
		 */
		public static CBLogging.Level getLevelNone() {
			Logger.d("Chartboost|SafeDK: SField> Lcom/chartboost/sdk/Libraries/CBLogging$Level;->NONE:Lcom/chartboost/sdk/Libraries/CBLogging$Level;");
			if (!DexBridge.isSDKEnabled("com.chartboost")) {
				return (CBLogging.Level) DexBridge.generateEmptyObject("Lcom/chartboost/sdk/Libraries/CBLogging$Level;");
			}
			com.safedk.android.analytics.StartTimeStats.getInstance().startMeasure("com.chartboost", "Lcom/chartboost/sdk/Libraries/CBLogging$Level;->NONE:Lcom/chartboost/sdk/Libraries/CBLogging$Level;");
			CBLogging.Level localLevel = CBLogging.Level.NONE;
			com.safedk.android.analytics.StartTimeStats.getInstance().stopMeasure("Lcom/chartboost/sdk/Libraries/CBLogging$Level;->NONE:Lcom/chartboost/sdk/Libraries/CBLogging$Level;");
			return localLevel;
		}
	}

	/**
	 * Lua show(): returns true when a display attempt is posted, and false before init or without
	 * an activity; the ad itself is shown later on the UI thread.
	 */
	private class show implements NamedJavaFunction {
		@Override
		public String getName() {
			return "show";
		}

		@Override
		public int invoke(final LuaState L) {
			print_debug("show");

			if(cb_initialized) {
				final CoronaActivity activity = coronaGetCoronaActivity();
				if (activity == null)
				{
					print_debug("No activity");
					L.pushBoolean(false);
				}
				else
				{
					Runnable runnableActivity =
							new Runnable() {
								// The cache check happens when the runnable runs, so if no
								// interstitial is cached for Default by then nothing is shown and
								// no event is sent; Lua learns of a display only through the
								// opened status.
								public void run() {
									if (chartboostHasInterstitial("Default")) {
										print_debug("showing ad");
										chartboostShowInterstitial("Default");
									}
								}
							};

					coronaRunOnUiThread(activity, runnableActivity);
					L.pushBoolean(true);
				}
			}
			else{
				print_debug("Not initialized");
				L.pushBoolean(false);
			}
			return 1;
		}

		/**
		 * Returns false without asking the SDK when Chartboost is reported disabled, which makes
		 * show do nothing in that case.
		 */
		public static boolean chartboostHasInterstitial(String location) {
			Logger.d("Chartboost|SafeDK: Call> Lcom/chartboost/sdk/Chartboost;->hasInterstitial(Ljava/lang/String;)Z");
			if (!DexBridge.isSDKEnabled("com.chartboost")) {
				return false;
			}
			com.safedk.android.analytics.StartTimeStats.getInstance().startMeasure("com.chartboost", "Lcom/chartboost/sdk/Chartboost;->hasInterstitial(Ljava/lang/String;)Z");
			boolean bool = Chartboost.hasInterstitial(location);
			com.safedk.android.analytics.StartTimeStats.getInstance().stopMeasure("Lcom/chartboost/sdk/Chartboost;->hasInterstitial(Ljava/lang/String;)Z");
			return bool;
		}

		/**
		 * The display outcome comes back through ChartboostListener as opened, then clicked and
		 * closed, or closed alone.
		 */
		public static void chartboostShowInterstitial(String location) {
			Logger.d("Chartboost|SafeDK: Call> Lcom/chartboost/sdk/Chartboost;->showInterstitial(Ljava/lang/String;)V");
			if (!DexBridge.isSDKEnabled("com.chartboost")) {
				return;
			}
			com.safedk.android.analytics.StartTimeStats.getInstance().startMeasure("com.chartboost", "Lcom/chartboost/sdk/Chartboost;->showInterstitial(Ljava/lang/String;)V");
			Chartboost.showInterstitial(location);
			com.safedk.android.analytics.StartTimeStats.getInstance().stopMeasure("Lcom/chartboost/sdk/Chartboost;->showInterstitial(Ljava/lang/String;)V");
		}

		public static void coronaRunOnUiThread(CoronaActivity activity, Runnable runnable) {
			Logger.d("Corona|SafeDK: Call> Lcom/ansca/corona/CoronaActivity;->runOnUiThread(Ljava/lang/Runnable;)V");
			if (!DexBridge.isSDKEnabled("com.ansca.corona")) {
				return;
			}
			com.safedk.android.analytics.StartTimeStats.getInstance().startMeasure("com.ansca.corona", "Lcom/ansca/corona/CoronaActivity;->runOnUiThread(Ljava/lang/Runnable;)V");
			activity.runOnUiThread(runnable);
			com.safedk.android.analytics.StartTimeStats.getInstance().stopMeasure("Lcom/ansca/corona/CoronaActivity;->runOnUiThread(Ljava/lang/Runnable;)V");
		}

		public static CoronaActivity coronaGetCoronaActivity() {
			Logger.d("Corona|SafeDK: Call> Lcom/ansca/corona/CoronaEnvironment;->getCoronaActivity()Lcom/ansca/corona/CoronaActivity;");
			if (!DexBridge.isSDKEnabled("com.ansca.corona")) {
				return (CoronaActivity) DexBridge.generateEmptyObject("Lcom/ansca/corona/CoronaActivity;");
			}
			com.safedk.android.analytics.StartTimeStats.getInstance().startMeasure("com.ansca.corona", "Lcom/ansca/corona/CoronaEnvironment;->getCoronaActivity()Lcom/ansca/corona/CoronaActivity;");
			CoronaActivity localCoronaActivity = CoronaEnvironment.getCoronaActivity();
			com.safedk.android.analytics.StartTimeStats.getInstance().stopMeasure("Lcom/ansca/corona/CoronaEnvironment;->getCoronaActivity()Lcom/ansca/corona/CoronaActivity;");
			return localCoronaActivity;
		}
	}

	/**
	 * Lua isLoaded(): unlike show and load it answers on the calling thread, with whether an
	 * interstitial is cached for Default; the answer is false before init and whenever the
	 * Chartboost SDK is reported disabled.
	 */
	private class isLoaded implements NamedJavaFunction {
		@Override
		public String getName() {
			return "isLoaded";
		}

		@Override
		public int invoke(final LuaState L) {

			boolean adDidLoad = false;

			if(cb_initialized) {
				adDidLoad = chartboostHasInterstitial("Default");
			}
			else{
				print_debug("Not initialized");
			}
			print_debug("isLoaded: " + adDidLoad);
			L.pushBoolean(adDidLoad);
			return 1;
		}

		public static boolean chartboostHasInterstitial(String location) {
			Logger.d("Chartboost|SafeDK: Call> Lcom/chartboost/sdk/Chartboost;->hasInterstitial(Ljava/lang/String;)Z");
			if (!DexBridge.isSDKEnabled("com.chartboost")) {
				return false;
			}
			com.safedk.android.analytics.StartTimeStats.getInstance().startMeasure("com.chartboost", "Lcom/chartboost/sdk/Chartboost;->hasInterstitial(Ljava/lang/String;)Z");
			boolean bool = Chartboost.hasInterstitial(location);
			com.safedk.android.analytics.StartTimeStats.getInstance().stopMeasure("Lcom/chartboost/sdk/Chartboost;->hasInterstitial(Ljava/lang/String;)Z");
			return bool;
		}
	}

	/**
	 * Lua load(): posts a cache request for the Default location and returns true once posted, or
	 * false before init or without an activity; the result arrives later as a loaded or noads
	 * event.
	 */
	private class load implements NamedJavaFunction {
		@Override
		public String getName() {
			return "load";
		}

		@Override
		public int invoke(final LuaState L) {
			print_debug("load");

			if(cb_initialized) {
				final CoronaActivity activity = coronaGetCoronaActivity();
				if (activity == null)
				{
					print_debug("No activity");
					L.pushBoolean(false);
				}
				else
				{
					Runnable runnableActivity =
							new Runnable() {
								public void run() {

									// An exception from the cache request is reported as noads
									// with info set to no campaign, the only event in the plugin
									// that carries an info key, so Lua sees the same status as an
									// SDK load failure.
									try {
										chartboostCacheInterstitial("Default");
									}
									catch (Exception ex){
										ex.printStackTrace();

										Map<String, String> params = new HashMap<>();
										params.put("provider", "chartboost");
										params.put("status", "noads");
										params.put("info", "no campaign");
										BL_Events.sendRuntimeEvent("ChartboostEvent", params);
									};


								}
							};

					coronaRunOnUiThread(activity, runnableActivity);
					L.pushBoolean(true);
				}
			}
			else{
				print_debug("Not initialized");
				L.pushBoolean(false);
			}
			return 1;
		}

		/**
		 * load, show and isLoaded each use the literal Default location, so changing it in one
		 * place alone would make load cache an ad that show and isLoaded never find.
		 */
		public static void chartboostCacheInterstitial(String location) {
			Logger.d("Chartboost|SafeDK: Call> Lcom/chartboost/sdk/Chartboost;->cacheInterstitial(Ljava/lang/String;)V");
			if (!DexBridge.isSDKEnabled("com.chartboost")) {
				return;
			}
			com.safedk.android.analytics.StartTimeStats.getInstance().startMeasure("com.chartboost", "Lcom/chartboost/sdk/Chartboost;->cacheInterstitial(Ljava/lang/String;)V");
			Chartboost.cacheInterstitial(location);
			com.safedk.android.analytics.StartTimeStats.getInstance().stopMeasure("Lcom/chartboost/sdk/Chartboost;->cacheInterstitial(Ljava/lang/String;)V");
		}

		public static void coronaRunOnUiThread(CoronaActivity activity, Runnable runnable) {
			Logger.d("Corona|SafeDK: Call> Lcom/ansca/corona/CoronaActivity;->runOnUiThread(Ljava/lang/Runnable;)V");
			if (!DexBridge.isSDKEnabled("com.ansca.corona")) {
				return;
			}
			com.safedk.android.analytics.StartTimeStats.getInstance().startMeasure("com.ansca.corona", "Lcom/ansca/corona/CoronaActivity;->runOnUiThread(Ljava/lang/Runnable;)V");
			activity.runOnUiThread(runnable);
			com.safedk.android.analytics.StartTimeStats.getInstance().stopMeasure("Lcom/ansca/corona/CoronaActivity;->runOnUiThread(Ljava/lang/Runnable;)V");
		}

		public static CoronaActivity coronaGetCoronaActivity() {
			Logger.d("Corona|SafeDK: Call> Lcom/ansca/corona/CoronaEnvironment;->getCoronaActivity()Lcom/ansca/corona/CoronaActivity;");
			if (!DexBridge.isSDKEnabled("com.ansca.corona")) {
				return (CoronaActivity) DexBridge.generateEmptyObject("Lcom/ansca/corona/CoronaActivity;");
			}
			com.safedk.android.analytics.StartTimeStats.getInstance().startMeasure("com.ansca.corona", "Lcom/ansca/corona/CoronaEnvironment;->getCoronaActivity()Lcom/ansca/corona/CoronaActivity;");
			CoronaActivity localCoronaActivity = CoronaEnvironment.getCoronaActivity();
			com.safedk.android.analytics.StartTimeStats.getInstance().stopMeasure("Lcom/ansca/corona/CoronaEnvironment;->getCoronaActivity()Lcom/ansca/corona/CoronaActivity;");
			return localCoronaActivity;
		}
	}

	// Wrappers that log and time each SDK call and skip it when the SDK is disabled.

	public static void chartboostOnDestroy(Activity activity) {
		// Called from onExiting with the activity current at exit, before the Lua reference is
		// released.
		Logger.d("Chartboost|SafeDK: Call> Lcom/chartboost/sdk/Chartboost;->onDestroy(Landroid/app/Activity;)V");
		if (!DexBridge.isSDKEnabled("com.chartboost")) {
			return;
		}
		com.safedk.android.analytics.StartTimeStats.getInstance().startMeasure("com.chartboost", "Lcom/chartboost/sdk/Chartboost;->onDestroy(Landroid/app/Activity;)V");
		Chartboost.onDestroy(activity);
		com.safedk.android.analytics.StartTimeStats.getInstance().stopMeasure("Lcom/chartboost/sdk/Chartboost;->onDestroy(Landroid/app/Activity;)V");
	}

	public static void chartboostOnPause(Activity activity) {
		// Called from onSuspended with whatever activity Corona reports, even if init never ran.
		Logger.d("Chartboost|SafeDK: Call> Lcom/chartboost/sdk/Chartboost;->onPause(Landroid/app/Activity;)V");
		if (!DexBridge.isSDKEnabled("com.chartboost")) {
			return;
		}
		com.safedk.android.analytics.StartTimeStats.getInstance().startMeasure("com.chartboost", "Lcom/chartboost/sdk/Chartboost;->onPause(Landroid/app/Activity;)V");
		Chartboost.onPause(activity);
		com.safedk.android.analytics.StartTimeStats.getInstance().stopMeasure("Lcom/chartboost/sdk/Chartboost;->onPause(Landroid/app/Activity;)V");
	}

	public static void chartboostOnResume(Activity activity) {
		// Called from onResumed with whatever activity Corona reports, even if init never ran.
		Logger.d("Chartboost|SafeDK: Call> Lcom/chartboost/sdk/Chartboost;->onResume(Landroid/app/Activity;)V");
		if (!DexBridge.isSDKEnabled("com.chartboost")) {
			return;
		}
		com.safedk.android.analytics.StartTimeStats.getInstance().startMeasure("com.chartboost", "Lcom/chartboost/sdk/Chartboost;->onResume(Landroid/app/Activity;)V");
		Chartboost.onResume(activity);
		com.safedk.android.analytics.StartTimeStats.getInstance().stopMeasure("Lcom/chartboost/sdk/Chartboost;->onResume(Landroid/app/Activity;)V");
	}

	public static void coronaAddRuntimeListener(CoronaRuntimeListener listener) {
		// Used by the constructor; when the Corona SDK is reported disabled the registration is
		// skipped.
		Logger.d("Corona|SafeDK: Call> Lcom/ansca/corona/CoronaEnvironment;->addRuntimeListener(Lcom/ansca/corona/CoronaRuntimeListener;)V");
		if (!DexBridge.isSDKEnabled("com.ansca.corona")) {
			return;
		}
		com.safedk.android.analytics.StartTimeStats.getInstance().startMeasure("com.ansca.corona", "Lcom/ansca/corona/CoronaEnvironment;->addRuntimeListener(Lcom/ansca/corona/CoronaRuntimeListener;)V");
		CoronaEnvironment.addRuntimeListener(listener);
		com.safedk.android.analytics.StartTimeStats.getInstance().stopMeasure("Lcom/ansca/corona/CoronaEnvironment;->addRuntimeListener(Lcom/ansca/corona/CoronaRuntimeListener;)V");
	}

	public static CoronaActivity coronaGetCoronaActivity() {
		// The lifecycle methods use this outer helper; it behaves the same as the helpers of the
		// same name inside init, show and load.
		Logger.d("Corona|SafeDK: Call> Lcom/ansca/corona/CoronaEnvironment;->getCoronaActivity()Lcom/ansca/corona/CoronaActivity;");
		if (!DexBridge.isSDKEnabled("com.ansca.corona")) {
			return (CoronaActivity) DexBridge.generateEmptyObject("Lcom/ansca/corona/CoronaActivity;");
		}
		com.safedk.android.analytics.StartTimeStats.getInstance().startMeasure("com.ansca.corona", "Lcom/ansca/corona/CoronaEnvironment;->getCoronaActivity()Lcom/ansca/corona/CoronaActivity;");
		CoronaActivity localCoronaActivity = CoronaEnvironment.getCoronaActivity();
		com.safedk.android.analytics.StartTimeStats.getInstance().stopMeasure("Lcom/ansca/corona/CoronaEnvironment;->getCoronaActivity()Lcom/ansca/corona/CoronaActivity;");
		return localCoronaActivity;
	}

	public static void coronaDeleteRef(LuaState luaState, int ref) {
		// Releases the given registry reference in the Lua state that onExiting obtains from
		// coronaGetLuaState.
		Logger.d("Corona|SafeDK: Call> Lcom/ansca/corona/CoronaLua;->deleteRef(Lcom/naef/jnlua/LuaState;I)V");
		if (!DexBridge.isSDKEnabled("com.ansca.corona")) {
			return;
		}
		com.safedk.android.analytics.StartTimeStats.getInstance().startMeasure("com.ansca.corona", "Lcom/ansca/corona/CoronaLua;->deleteRef(Lcom/naef/jnlua/LuaState;I)V");
		CoronaLua.deleteRef(luaState, ref);
		com.safedk.android.analytics.StartTimeStats.getInstance().stopMeasure("Lcom/ansca/corona/CoronaLua;->deleteRef(Lcom/naef/jnlua/LuaState;I)V");
	}

	public static LuaState coronaGetLuaState(CoronaRuntime runtime) {
		// Returns null when the Corona SDK is reported disabled; coronaDeleteRef checks the same
		// flag and returns before using the state.
		Logger.d("Corona|SafeDK: Call> Lcom/ansca/corona/CoronaRuntime;->getLuaState()Lcom/naef/jnlua/LuaState;");
		if (!DexBridge.isSDKEnabled("com.ansca.corona")) {
			return null;
		}
		com.safedk.android.analytics.StartTimeStats.getInstance().startMeasure("com.ansca.corona", "Lcom/ansca/corona/CoronaRuntime;->getLuaState()Lcom/naef/jnlua/LuaState;");
		LuaState localLuaState = runtime.getLuaState();
		com.safedk.android.analytics.StartTimeStats.getInstance().stopMeasure("Lcom/ansca/corona/CoronaRuntime;->getLuaState()Lcom/naef/jnlua/LuaState;");
		return localLuaState;
	}

	private static ChartboostListener newChartboostListener(LuaLoader loader) {
		// Builds the listener for the constructor, or returns null when the Chartboost SDK is
		// reported disabled; chartboostSetDelegate, the only helper that passes it on, checks the
		// same flag before using it.
		Logger.d("Chartboost|SafeDK: Call> Lplugin/bubadu/lib_ads/chartboost/LuaLoader$1;-><init>(Lplugin/bubadu/lib_ads/chartboost/LuaLoader;)V");
		if (!DexBridge.isSDKEnabled("com.chartboost")) {
			return null;
		}
		com.safedk.android.analytics.StartTimeStats.getInstance().startMeasure("com.chartboost", "Lplugin/bubadu/lib_ads/chartboost/LuaLoader$1;-><init>(Lplugin/bubadu/lib_ads/chartboost/LuaLoader;)V");
		ChartboostListener localChartboostListener = new ChartboostListener(loader);
		com.safedk.android.analytics.StartTimeStats.getInstance().stopMeasure("Lplugin/bubadu/lib_ads/chartboost/LuaLoader$1;-><init>(Lplugin/bubadu/lib_ads/chartboost/LuaLoader;)V");
		return localChartboostListener;
	}
}
