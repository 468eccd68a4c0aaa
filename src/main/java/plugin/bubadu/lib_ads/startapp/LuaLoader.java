/*
 * Exposes StartApp banner, interstitial and rewarded-video ads to Lua code in a Corona app. When
 * Lua loads the library, invoke registers eleven named functions under the module name Lua passed
 * in. Each function reads its arguments from the LuaState, does view or SDK setup on the
 * activity's UI thread where needed, and pushes one boolean back. The three ad objects live in
 * instance fields that are created on first use and then reused, and the Corona lifecycle
 * callbacks pause and resume the two full-screen ones. Load, show, click and close outcomes are
 * reported as string maps with provider, type, status and sometimes info keys, passed to
 * BL_Events.sendRuntimeEvent under the name StartAppEvent.
 */
package plugin.bubadu.lib_ads.startapp;

import android.app.Activity;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;

import com.ansca.corona.CoronaActivity;
import com.ansca.corona.CoronaEnvironment;
import com.ansca.corona.CoronaLua;
import com.ansca.corona.CoronaRuntime;
import com.ansca.corona.CoronaRuntimeListener;
import com.bubadu.utils.BL_Events;
import com.naef.jnlua.JavaFunction;
import com.naef.jnlua.LuaState;
import com.naef.jnlua.NamedJavaFunction;
import com.safedk.android.SafeDK;
import com.safedk.android.analytics.StartTimeStats;
import com.safedk.android.internal.DexBridge;
import com.safedk.android.utils.Logger;
import com.startapp.android.publish.ads.banner.Banner;
import com.startapp.android.publish.ads.banner.BannerListener;
import com.startapp.android.publish.adsCommon.Ad;
import com.startapp.android.publish.adsCommon.StartAppAd;
import com.startapp.android.publish.adsCommon.StartAppSDK;
import com.startapp.android.publish.adsCommon.VideoListener;
import com.startapp.android.publish.adsCommon.adListeners.AdDisplayListener;
import com.startapp.android.publish.adsCommon.adListeners.AdEventListener;

import java.util.HashMap;
import java.util.Map;

// This corresponds to the name of the Lua library,
// e.g. [Lua] require "plugin.library"
public class LuaLoader implements JavaFunction, CoronaRuntimeListener {

	/**
	 * Prefix for every line that print_debug writes.
	 */
	private static final String TAG = "plugin.startapp 1.01";
	private static final String PLUGIN_VERSION = "plugin.bubadu.lib_ads.startapp 1.01";

	/**
	 * Created by load_interstitial on its first call and reused by every later load; while it is
	 * still null, is_interstitial_loaded and show_interstitial both report false.
	 */
	private StartAppAd interstitial;
	/**
	 * Created once on the UI thread by load_banner and added to the activity's overlay view; after
	 * that, load_banner only shows it again.
	 */
	private Banner banner;
	/**
	 * Created by load_video on its first call; its completion listener is attached only at that
	 * moment, so reloads keep the same listener.
	 */
	private StartAppAd rewarded_video;

	/**
	 * Off by default and changed only by the Lua function SetDebugMode.
	 */
	private boolean debug_mode = false;

	/**
	 * -1 marks "no Lua reference held"; onExiting deletes whatever reference is stored here and
	 * then sets it back to -1.
	 */
	private int fListener = -1;
	/**
	 * Banner visibility as last requested from Lua. bannerListener.onReceiveAd checks it, so a
	 * hide_banner issued after load_banner but before the ad arrives still takes effect.
	 */
	private boolean banner_visibility = true;

	/**
	 * Writes to standard output, not the Android log, and only while debug_mode is true.
	 */
	private void print_debug(String text){
		if (debug_mode){
			System.out.println(TAG + ": " + text);
		}
	}

	/**
	 * Constructor for LuaLoader
	 */
	public LuaLoader() {
		// Set up this plugin to listen for Corona runtime events,
		// to get notify when the Corona runtime is loaded, started, suspended, resumed, and exited
		addRuntimeListener(this);
	}

	/**
	 * invoke() method. This method is called by Corona whenever the Lua method is invoked.
	 * Multiple Lua functions are attached to this plugin.
	 */

	@SuppressWarnings("unused")
	@Override
	public int invoke(LuaState L) {

		// New function objects are built on each load. As inner classes they all share this
		// loader's fields, so the ad objects persist across Lua calls for as long as this loader
		// lives.
		NamedJavaFunction[] luaFunctions = new NamedJavaFunction[] {
				new init(), new load_banner(), new show_banner(), new hide_banner(), new show_interstitial(),
				new load_interstitial(), new is_interstitial_loaded(), new load_video(), new show_video(),
				new is_video_loaded(), new SetDebugMode()
		};
		// Corona passes the module name as the first argument. Registering under that name leaves
		// the library table on the stack, which is why invoke returns 1.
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

	@Override
	public void onSuspended(CoronaRuntime runtime) {
		print_debug("onSuspended");
		// If no activity is available, nothing is paused; the event is only logged.
		final CoronaActivity activity = getCoronaActivity();
		if (activity == null){
			print_debug("No activity");
		}else{
			// Only the interstitial and the rewarded video are paused, not the banner. The pause
			// runs on the UI thread, and each ad is skipped while it is still null.
			runOnUiThread(activity, new Runnable() {
				@Override
				public void run() {
					if (interstitial != null)
						pauseStartAppAd(interstitial);
					if (rewarded_video != null)
						pauseStartAppAd(rewarded_video);
				}
			});
		}
	}

	@Override
	public void onResumed(CoronaRuntime runtime) {
		print_debug("onResumed");
		// Mirrors onSuspended: the same two full-screen ads are resumed on the UI thread, each
		// only if it already exists.
		final CoronaActivity activity = getCoronaActivity();
		if (activity == null){
			print_debug("No activity");
		}else{
			runOnUiThread(activity, new Runnable() {
				@Override
				public void run() {
					if (interstitial != null)
						resumeStartAppAd(interstitial);
					if (rewarded_video != null)
						resumeStartAppAd(rewarded_video);
				}
			});

		}
	}

	@Override
	public void onExiting(CoronaRuntime runtime) {
		print_debug("onExiting");
		// Releases the Lua reference stored in fListener, then resets the field so it no longer
		// names a freed reference.
		deleteLuaRef(getLuaState(runtime), fListener);
		fListener = -1;
	}

	// SafeDK-instrumented wrappers around the Corona and StartApp calls

	private static void runOnUiThread(CoronaActivity activity, Runnable runnable) {
		// All wrappers below follow one pattern. Each logs the call and returns early when
		// DexBridge reports the owning SDK as disabled; that early return either does nothing or
		// returns a placeholder. Otherwise it runs the real call between startMeasure and
		// stopMeasure. For this wrapper, a disabled Corona SDK means the runnable is never posted,
		// so its work does not happen even though the calling Lua function still pushes true.
		Logger.d("Corona|SafeDK: Call> Lcom/ansca/corona/CoronaActivity;->runOnUiThread(Ljava/lang/Runnable;)V");
		if (!DexBridge.isSDKEnabled("com.ansca.corona")) {
			return;
		}
		StartTimeStats instance = StartTimeStats.getInstance();
		instance.startMeasure("com.ansca.corona",
				"Lcom/ansca/corona/CoronaActivity;->runOnUiThread(Ljava/lang/Runnable;)V");
		activity.runOnUiThread(runnable);
		instance.stopMeasure("Lcom/ansca/corona/CoronaActivity;->runOnUiThread(Ljava/lang/Runnable;)V");
	}

	private static void addRuntimeListener(CoronaRuntimeListener listener) {
		Logger.d("Corona|SafeDK: Call> Lcom/ansca/corona/CoronaEnvironment;->addRuntimeListener(Lcom/ansca/corona/CoronaRuntimeListener;)V");
		// When the Corona SDK is disabled, the listener is never registered, so none of the
		// lifecycle callbacks above are delivered.
		if (!DexBridge.isSDKEnabled("com.ansca.corona")) {
			return;
		}
		StartTimeStats instance = StartTimeStats.getInstance();
		instance.startMeasure("com.ansca.corona",
				"Lcom/ansca/corona/CoronaEnvironment;->addRuntimeListener(Lcom/ansca/corona/CoronaRuntimeListener;)V");
		CoronaEnvironment.addRuntimeListener(listener);
		instance.stopMeasure("Lcom/ansca/corona/CoronaEnvironment;->addRuntimeListener(Lcom/ansca/corona/CoronaRuntimeListener;)V");
	}

	private static CoronaActivity getCoronaActivity() {
		Logger.d("Corona|SafeDK: Call> Lcom/ansca/corona/CoronaEnvironment;->getCoronaActivity()Lcom/ansca/corona/CoronaActivity;");
		if (!DexBridge.isSDKEnabled("com.ansca.corona")) {
			// When disabled, this returns whatever DexBridge.generateEmptyObject yields for the
			// activity type, not the live activity, and callers go on with that value.
			return (CoronaActivity) DexBridge.generateEmptyObject("Lcom/ansca/corona/CoronaActivity;");
		}
		StartTimeStats instance = StartTimeStats.getInstance();
		instance.startMeasure("com.ansca.corona",
				"Lcom/ansca/corona/CoronaEnvironment;->getCoronaActivity()Lcom/ansca/corona/CoronaActivity;");
		CoronaActivity coronaActivity = CoronaEnvironment.getCoronaActivity();
		instance.stopMeasure("Lcom/ansca/corona/CoronaEnvironment;->getCoronaActivity()Lcom/ansca/corona/CoronaActivity;");
		return coronaActivity;
	}

	private static void deleteLuaRef(LuaState luaState, int ref) {
		Logger.d("Corona|SafeDK: Call> Lcom/ansca/corona/CoronaLua;->deleteRef(Lcom/naef/jnlua/LuaState;I)V");
		if (!DexBridge.isSDKEnabled("com.ansca.corona")) {
			return;
		}
		StartTimeStats instance = StartTimeStats.getInstance();
		instance.startMeasure("com.ansca.corona",
				"Lcom/ansca/corona/CoronaLua;->deleteRef(Lcom/naef/jnlua/LuaState;I)V");
		CoronaLua.deleteRef(luaState, ref);
		instance.stopMeasure("Lcom/ansca/corona/CoronaLua;->deleteRef(Lcom/naef/jnlua/LuaState;I)V");
	}

	private static LuaState getLuaState(CoronaRuntime runtime) {
		Logger.d("Corona|SafeDK: Call> Lcom/ansca/corona/CoronaRuntime;->getLuaState()Lcom/naef/jnlua/LuaState;");
		if (!DexBridge.isSDKEnabled("com.ansca.corona")) {
			// Returns null when disabled. deleteLuaRef checks the same SDK key and returns before
			// using the state, so onExiting never hands this null to CoronaLua.
			return null;
		}
		StartTimeStats instance = StartTimeStats.getInstance();
		instance.startMeasure("com.ansca.corona",
				"Lcom/ansca/corona/CoronaRuntime;->getLuaState()Lcom/naef/jnlua/LuaState;");
		LuaState luaState = runtime.getLuaState();
		instance.stopMeasure("Lcom/ansca/corona/CoronaRuntime;->getLuaState()Lcom/naef/jnlua/LuaState;");
		return luaState;
	}

	private static FrameLayout getOverlayView(CoronaActivity activity) {
		Logger.d("Corona|SafeDK: Call> Lcom/ansca/corona/CoronaActivity;->getOverlayView()Landroid/widget/FrameLayout;");
		if (!DexBridge.isSDKEnabled("com.ansca.corona")) {
			// When disabled, this falls back to a new FrameLayout on the application context. This
			// code never attaches that layout to a window, so a banner added to it stays off
			// screen.
			return new FrameLayout(SafeDK.getInstance().getApplicationContext());
		}
		StartTimeStats instance = StartTimeStats.getInstance();
		instance.startMeasure("com.ansca.corona",
				"Lcom/ansca/corona/CoronaActivity;->getOverlayView()Landroid/widget/FrameLayout;");
		FrameLayout overlayView = activity.getOverlayView();
		instance.stopMeasure("Lcom/ansca/corona/CoronaActivity;->getOverlayView()Landroid/widget/FrameLayout;");
		return overlayView;
	}

	private static void pauseStartAppAd(StartAppAd ad) {
		Logger.d("StartApp|SafeDK: Call> Lcom/startapp/android/publish/adsCommon/StartAppAd;->onPause()V");
		// The StartApp wrappers check the com.startapp key rather than com.ansca.corona, so the
		// two SDKs can be switched on or off separately.
		if (!DexBridge.isSDKEnabled("com.startapp")) {
			return;
		}
		StartTimeStats instance = StartTimeStats.getInstance();
		instance.startMeasure("com.startapp",
				"Lcom/startapp/android/publish/adsCommon/StartAppAd;->onPause()V");
		ad.onPause();
		instance.stopMeasure("Lcom/startapp/android/publish/adsCommon/StartAppAd;->onPause()V");
	}

	private static void resumeStartAppAd(StartAppAd ad) {
		Logger.d("StartApp|SafeDK: Call> Lcom/startapp/android/publish/adsCommon/StartAppAd;->onResume()V");
		if (!DexBridge.isSDKEnabled("com.startapp")) {
			return;
		}
		StartTimeStats instance = StartTimeStats.getInstance();
		instance.startMeasure("com.startapp",
				"Lcom/startapp/android/publish/adsCommon/StartAppAd;->onResume()V");
		ad.onResume();
		instance.stopMeasure("Lcom/startapp/android/publish/adsCommon/StartAppAd;->onResume()V");
	}

	private static void initStartAppSDK(Activity activity, String appId, boolean returnAds) {
		Logger.d("StartApp|SafeDK: Call> Lcom/startapp/android/publish/adsCommon/StartAppSDK;->init(Landroid/app/Activity;Ljava/lang/String;Z)V");
		if (!DexBridge.isSDKEnabled("com.startapp")) {
			return;
		}
		StartTimeStats instance = StartTimeStats.getInstance();
		instance.startMeasure("com.startapp",
				"Lcom/startapp/android/publish/adsCommon/StartAppSDK;->init(Landroid/app/Activity;Ljava/lang/String;Z)V");
		// init always passes false as the third argument.
		StartAppSDK.init(activity, appId, returnAds);
		instance.stopMeasure("Lcom/startapp/android/publish/adsCommon/StartAppSDK;->init(Landroid/app/Activity;Ljava/lang/String;Z)V");
	}

	private static void disableAutoInterstitial() {
		Logger.d("StartApp|SafeDK: Call> Lcom/startapp/android/publish/adsCommon/StartAppAd;->disableAutoInterstitial()V");
		if (!DexBridge.isSDKEnabled("com.startapp")) {
			return;
		}
		StartTimeStats instance = StartTimeStats.getInstance();
		instance.startMeasure("com.startapp",
				"Lcom/startapp/android/publish/adsCommon/StartAppAd;->disableAutoInterstitial()V");
		// A static call, so it applies to the StartApp SDK as a whole, not to one ad object.
		StartAppAd.disableAutoInterstitial();
		instance.stopMeasure("Lcom/startapp/android/publish/adsCommon/StartAppAd;->disableAutoInterstitial()V");
	}

	private static void disableSplash() {
		Logger.d("StartApp|SafeDK: Call> Lcom/startapp/android/publish/adsCommon/StartAppAd;->disableSplash()V");
		if (!DexBridge.isSDKEnabled("com.startapp")) {
			return;
		}
		StartTimeStats instance = StartTimeStats.getInstance();
		instance.startMeasure("com.startapp",
				"Lcom/startapp/android/publish/adsCommon/StartAppAd;->disableSplash()V");
		StartAppAd.disableSplash();
		instance.stopMeasure("Lcom/startapp/android/publish/adsCommon/StartAppAd;->disableSplash()V");
	}

	private static void showBanner(Banner banner) {
		Logger.d("StartApp|SafeDK: Call> Lcom/startapp/android/publish/ads/banner/Banner;->showBanner()V");
		if (!DexBridge.isSDKEnabled("com.startapp")) {
			return;
		}
		StartTimeStats instance = StartTimeStats.getInstance();
		instance.startMeasure("com.startapp", "Lcom/startapp/android/publish/ads/banner/Banner;->showBanner()V");
		banner.showBanner();
		instance.stopMeasure("Lcom/startapp/android/publish/ads/banner/Banner;->showBanner()V");
	}

	private static void hideBanner(Banner banner) {
		Logger.d("StartApp|SafeDK: Call> Lcom/startapp/android/publish/ads/banner/Banner;->hideBanner()V");
		if (!DexBridge.isSDKEnabled("com.startapp")) {
			return;
		}
		StartTimeStats instance = StartTimeStats.getInstance();
		instance.startMeasure("com.startapp", "Lcom/startapp/android/publish/ads/banner/Banner;->hideBanner()V");
		banner.hideBanner();
		instance.stopMeasure("Lcom/startapp/android/publish/ads/banner/Banner;->hideBanner()V");
	}

	private static StartAppAd createStartAppAd(Context context) {
		Logger.d("StartApp|SafeDK: Call> Lcom/startapp/android/publish/adsCommon/StartAppAd;-><init>(Landroid/content/Context;)V");
		if (!DexBridge.isSDKEnabled("com.startapp")) {
			// Returns null when disabled. The interstitial or video field then stays null, so the
			// next load call tries to create it again, and the other StartApp wrappers return
			// before they use the null ad.
			return null;
		}
		StartTimeStats instance = StartTimeStats.getInstance();
		instance.startMeasure("com.startapp",
				"Lcom/startapp/android/publish/adsCommon/StartAppAd;-><init>(Landroid/content/Context;)V");
		StartAppAd ad = new StartAppAd(context);
		instance.stopMeasure("Lcom/startapp/android/publish/adsCommon/StartAppAd;-><init>(Landroid/content/Context;)V");
		return ad;
	}

	private static boolean isAdReady(StartAppAd ad) {
		Logger.d("StartApp|SafeDK: Call> Lcom/startapp/android/publish/adsCommon/StartAppAd;->isReady()Z");
		if (!DexBridge.isSDKEnabled("com.startapp")) {
			// Returns false when disabled, so the is_*_loaded and show_* functions report nothing
			// ready.
			return false;
		}
		StartTimeStats instance = StartTimeStats.getInstance();
		instance.startMeasure("com.startapp", "Lcom/startapp/android/publish/adsCommon/StartAppAd;->isReady()Z");
		boolean ready = ad.isReady();
		instance.stopMeasure("Lcom/startapp/android/publish/adsCommon/StartAppAd;->isReady()Z");
		return ready;
	}

	private static void loadAd(StartAppAd ad, StartAppAd.AdMode mode, AdEventListener listener) {
		Logger.d("StartApp|SafeDK: Call> Lcom/startapp/android/publish/adsCommon/StartAppAd;->loadAd(Lcom/startapp/android/publish/adsCommon/StartAppAd$AdMode;Lcom/startapp/android/publish/adsCommon/adListeners/AdEventListener;)V");
		if (!DexBridge.isSDKEnabled("com.startapp")) {
			return;
		}
		StartTimeStats instance = StartTimeStats.getInstance();
		instance.startMeasure("com.startapp",
				"Lcom/startapp/android/publish/adsCommon/StartAppAd;->loadAd(Lcom/startapp/android/publish/adsCommon/StartAppAd$AdMode;Lcom/startapp/android/publish/adsCommon/adListeners/AdEventListener;)V");
		ad.loadAd(mode, listener);
		instance.stopMeasure("Lcom/startapp/android/publish/adsCommon/StartAppAd;->loadAd(Lcom/startapp/android/publish/adsCommon/StartAppAd$AdMode;Lcom/startapp/android/publish/adsCommon/adListeners/AdEventListener;)V");
	}

	private static StartAppAd.AdMode getAutomaticMode() {
		Logger.d("StartApp|SafeDK: SField> Lcom/startapp/android/publish/adsCommon/StartAppAd$AdMode;->AUTOMATIC:Lcom/startapp/android/publish/adsCommon/StartAppAd$AdMode;");
		if (!DexBridge.isSDKEnabled("com.startapp")) {
			return (StartAppAd.AdMode) DexBridge.generateEmptyObject("Lcom/startapp/android/publish/adsCommon/StartAppAd$AdMode;");
		}
		StartTimeStats instance = StartTimeStats.getInstance();
		instance.startMeasure("com.startapp",
				"Lcom/startapp/android/publish/adsCommon/StartAppAd$AdMode;->AUTOMATIC:Lcom/startapp/android/publish/adsCommon/StartAppAd$AdMode;");
		// Interstitials load in this mode; rewarded videos load in the REWARDED_VIDEO mode
		// returned by the next wrapper.
		StartAppAd.AdMode mode = StartAppAd.AdMode.AUTOMATIC;
		instance.stopMeasure("Lcom/startapp/android/publish/adsCommon/StartAppAd$AdMode;->AUTOMATIC:Lcom/startapp/android/publish/adsCommon/StartAppAd$AdMode;");
		return mode;
	}

	private static StartAppAd.AdMode getRewardedVideoMode() {
		Logger.d("StartApp|SafeDK: SField> Lcom/startapp/android/publish/adsCommon/StartAppAd$AdMode;->REWARDED_VIDEO:Lcom/startapp/android/publish/adsCommon/StartAppAd$AdMode;");
		if (!DexBridge.isSDKEnabled("com.startapp")) {
			return (StartAppAd.AdMode) DexBridge.generateEmptyObject("Lcom/startapp/android/publish/adsCommon/StartAppAd$AdMode;");
		}
		StartTimeStats instance = StartTimeStats.getInstance();
		instance.startMeasure("com.startapp",
				"Lcom/startapp/android/publish/adsCommon/StartAppAd$AdMode;->REWARDED_VIDEO:Lcom/startapp/android/publish/adsCommon/StartAppAd$AdMode;");
		StartAppAd.AdMode mode = StartAppAd.AdMode.REWARDED_VIDEO;
		instance.stopMeasure("Lcom/startapp/android/publish/adsCommon/StartAppAd$AdMode;->REWARDED_VIDEO:Lcom/startapp/android/publish/adsCommon/StartAppAd$AdMode;");
		return mode;
	}

	private static void setVideoListener(StartAppAd ad, VideoListener listener) {
		Logger.d("StartApp|SafeDK: Call> Lcom/startapp/android/publish/adsCommon/StartAppAd;->setVideoListener(Lcom/startapp/android/publish/adsCommon/VideoListener;)V");
		if (!DexBridge.isSDKEnabled("com.startapp")) {
			return;
		}
		StartTimeStats instance = StartTimeStats.getInstance();
		instance.startMeasure("com.startapp",
				"Lcom/startapp/android/publish/adsCommon/StartAppAd;->setVideoListener(Lcom/startapp/android/publish/adsCommon/VideoListener;)V");
		ad.setVideoListener(listener);
		instance.stopMeasure("Lcom/startapp/android/publish/adsCommon/StartAppAd;->setVideoListener(Lcom/startapp/android/publish/adsCommon/VideoListener;)V");
	}

	private static String getErrorMessage(Ad ad) {
		Logger.d("StartApp|SafeDK: Call> Lcom/startapp/android/publish/adsCommon/Ad;->getErrorMessage()Ljava/lang/String;");
		if (!DexBridge.isSDKEnabled("com.startapp")) {
			// The value returned here ends up in the info key of the noads events.
			return (String) DexBridge.generateEmptyObject("Ljava/lang/String;");
		}
		StartTimeStats instance = StartTimeStats.getInstance();
		instance.startMeasure("com.startapp",
				"Lcom/startapp/android/publish/adsCommon/Ad;->getErrorMessage()Ljava/lang/String;");
		String errorMessage = ad.getErrorMessage();
		instance.stopMeasure("Lcom/startapp/android/publish/adsCommon/Ad;->getErrorMessage()Ljava/lang/String;");
		return errorMessage;
	}

	private static Ad.AdState getAdState(StartAppAd ad) {
		Logger.d("StartApp|SafeDK: Call> Lcom/startapp/android/publish/adsCommon/StartAppAd;->getState()Lcom/startapp/android/publish/adsCommon/Ad$AdState;");
		if (!DexBridge.isSDKEnabled("com.startapp")) {
			// Used only to print the ad state in debug output from show_interstitial and
			// show_video.
			return (Ad.AdState) DexBridge.generateEmptyObject("Lcom/startapp/android/publish/adsCommon/Ad$AdState;");
		}
		StartTimeStats instance = StartTimeStats.getInstance();
		instance.startMeasure("com.startapp",
				"Lcom/startapp/android/publish/adsCommon/StartAppAd;->getState()Lcom/startapp/android/publish/adsCommon/Ad$AdState;");
		Ad.AdState state = ad.getState();
		instance.stopMeasure("Lcom/startapp/android/publish/adsCommon/StartAppAd;->getState()Lcom/startapp/android/publish/adsCommon/Ad$AdState;");
		return state;
	}

	private static boolean showAd(StartAppAd ad, AdDisplayListener listener) {
		Logger.d("StartApp|SafeDK: Call> Lcom/startapp/android/publish/adsCommon/StartAppAd;->showAd(Lcom/startapp/android/publish/adsCommon/adListeners/AdDisplayListener;)Z");
		if (!DexBridge.isSDKEnabled("com.startapp")) {
			// Callers do not use this return value; they push the isAdReady result instead.
			return false;
		}
		StartTimeStats instance = StartTimeStats.getInstance();
		instance.startMeasure("com.startapp",
				"Lcom/startapp/android/publish/adsCommon/StartAppAd;->showAd(Lcom/startapp/android/publish/adsCommon/adListeners/AdDisplayListener;)Z");
		boolean shown = ad.showAd(listener);
		instance.stopMeasure("Lcom/startapp/android/publish/adsCommon/StartAppAd;->showAd(Lcom/startapp/android/publish/adsCommon/adListeners/AdDisplayListener;)Z");
		return shown;
	}


	private class init implements NamedJavaFunction {

		@Override
		public String getName() {
			return "init";
		}

		@Override
		public int invoke(LuaState L) {
			print_debug("init");
			// An absent first argument falls back to the given default instead of raising a Lua
			// error, and that value is passed to the SDK as the app id.
			final String app_id = L.checkString(1, "");
			final CoronaActivity activity = getCoronaActivity();
			if (activity == null){
				print_debug("No activity");
				L.pushBoolean(false);
			}else{

				print_debug("Init with ap_id: " + app_id);

				// SDK init and the two disable calls run later on the UI thread, in this order. By
				// then invoke has already pushed true, so true means the work was scheduled, not
				// that it finished.
				runOnUiThread(activity, new Runnable() {
					@Override
					public void run() {
						initStartAppSDK( activity, app_id, false );
						disableAutoInterstitial();
						disableSplash();
					}
				});
				L.pushBoolean(true);
			}
			return 1;
		}
	}

	private class load_banner implements NamedJavaFunction {

		@Override
		public String getName() {
			return "load_banner";
		}

		@Override
		public int invoke(LuaState L) {
			print_debug("load_banner");

			// Any position other than exactly "bottom", including an absent argument, places the
			// banner at the top.
			final String banner_position = L.checkString(1, "top");

			final CoronaActivity activity = getCoronaActivity();
			if (activity == null){
				print_debug("No activity");
				L.pushBoolean(false);
			}else{
				runOnUiThread(activity, new Runnable() {
					@Override
					public void run() {
						// Set before the null check, so a load also cancels an earlier
						// hide_banner.
						banner_visibility = true;
						// The position takes effect only when the banner is first created; a later
						// load_banner with another position does not move the existing view.
						if (banner == null){
							print_debug("create new banner");
							// The listener passed here receives the load, failure and click
							// callbacks for the whole life of this banner.
							banner = new Banner(activity, new bannerListener());
							FrameLayout layout = getOverlayView(activity);
							FrameLayout.LayoutParams adsParams;
							if (banner_position.equals("bottom")){
								adsParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
							}else{
								adsParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.CENTER_HORIZONTAL);
							}
							if (banner != null){
								layout.addView(banner, adsParams);
							}

						}else{
							// An existing banner is just shown again; no new ad view is created or
							// added.
							showBanner(banner);
						}
					}
				});
				L.pushBoolean(true);
			}
			return 1;
		}
	}

	private class hide_banner implements NamedJavaFunction {

		@Override
		public String getName() {
			return "hide_banner";
		}

		@Override
		public int invoke(LuaState L) {
			print_debug("hide_banner");

			final CoronaActivity activity = getCoronaActivity();
			if (activity == null){
				print_debug("No activity");
				L.pushBoolean(false);
			}else{
				runOnUiThread(activity, new Runnable() {
					@Override
					public void run() {
						// Recorded even when no banner exists yet. load_banner resets the flag to
						// true, but a hide that arrives between load_banner and the ad's arrival
						// is applied by bannerListener.onReceiveAd.
						banner_visibility = false;
						if (banner != null){
							// Only an existing banner is hidden; the Lua call still returns true
							// when there is nothing to hide.
							hideBanner(banner);
							print_debug("set banner hidden");
						}
					}
				});
				L.pushBoolean(true);
			}
			return 1;
		}
	}

	private class show_banner implements NamedJavaFunction {

		@Override
		public String getName() {
			return "show_banner";
		}

		@Override
		public int invoke(LuaState L) {
			print_debug("show_banner");
			final CoronaActivity activity = getCoronaActivity();
			if (activity == null){
				print_debug("No activity");
				L.pushBoolean(false);
			}else{
				runOnUiThread(activity, new Runnable() {
					@Override
					public void run() {
						// Without an earlier load_banner this only records the wish to show; the
						// banner view is created only by load_banner.
						banner_visibility = true;
						if (banner != null){
							showBanner(banner);
							print_debug("set banner visible");
						}
					}
				});
				L.pushBoolean(true);
			}
			return 1;
		}
	}

	/**
	 * Reports banner outcomes with type banner and status loaded, noads or clicked; only
	 * onReceiveAd touches the view.
	 */
	private class bannerListener implements BannerListener{
		@Override
		public void onReceiveAd(View view) {
			print_debug("onReceiveAd");
			Map<String, String> event = new HashMap<String, String>();
			event.put("provider", "startapp");
			event.put("type", "banner");
			event.put("status", "loaded");

			// The loaded event is sent before the visibility fix-up below runs.
			BL_Events.sendRuntimeEvent("StartAppEvent", event);

			// The banner is hidden first and re-shown only if visibility is still wanted. Example:
			// load_banner, then hide_banner before the ad arrives, leaves banner_visibility false,
			// so the received ad is hidden and stays hidden.
			if (banner != null){
				hideBanner(banner);
				if (banner_visibility) {
					showBanner(banner);
				}
			}

		}

		@Override
		public void onFailedToReceiveAd(View view) {
			print_debug("onFailedToReceiveAd");
			Map<String, String> event = new HashMap<String, String>();
			event.put("provider", "startapp");
			event.put("type", "banner");
			event.put("status", "noads");
			BL_Events.sendRuntimeEvent("StartAppEvent", event);
		}

		@Override
		public void onClick(View view) {
			print_debug("onClick");
			Map<String, String> event = new HashMap<String, String>();
			event.put("provider", "startapp");
			event.put("type", "banner");
			event.put("status", "clicked");
			BL_Events.sendRuntimeEvent("StartAppEvent", event);
		}
	}

	private class load_interstitial implements NamedJavaFunction {

		@Override
		public String getName() {
			return "load_interstitial";
		}

		@Override
		public int invoke(LuaState L) {
			print_debug("load_interstitial");
			final CoronaActivity activity = getCoronaActivity();
			if (activity == null){
				print_debug("No activity");
				L.pushBoolean(false);
			}else{

				// Unlike the banner functions, this creates and loads the ad on the calling thread
				// rather than posting to the UI thread.
				if (interstitial == null) {
					interstitial = createStartAppAd(activity);
				}

				// A ready ad is not reloaded. Instead, a loaded event with info already_loaded is
				// sent at once, before this function pushes its result.
				if (isAdReady(interstitial)) {
					print_debug("already loaded");
					Map<String, String> event = new HashMap<String, String>();
					event.put("provider", "startapp");
					event.put("type", "interstitial");
					event.put("status", "loaded");
					event.put("info", "already_loaded");
					BL_Events.sendRuntimeEvent("StartAppEvent", event);
				}else{
					print_debug("load new interstitial");
					// Each load attaches a new listener that reports the outcome of that load.
					loadAd(interstitial, getAutomaticMode(), new interstitialAdListener());
				}
				L.pushBoolean(true);
			}
			return 1;
		}
	}

	private class interstitialAdListener implements AdEventListener{

		@Override
		public void onReceiveAd(Ad ad) {
			print_debug("onReceiveAd");
			Map<String, String> event = new HashMap<String, String>();
			event.put("provider", "startapp");
			event.put("type", "interstitial");
			event.put("status", "loaded");
			BL_Events.sendRuntimeEvent("StartAppEvent", event);
		}

		@Override
		public void onFailedToReceiveAd(Ad ad) {
			print_debug("onFailedToReceiveAd");
			Map<String, String> event = new HashMap<String, String>();
			event.put("provider", "startapp");
			event.put("type", "interstitial");
			event.put("status", "noads");
			// Carries the SDK's error text for this failed load in the info key.
			event.put("info", getErrorMessage( ad ));
			BL_Events.sendRuntimeEvent("StartAppEvent", event);
		}
	}

	private class is_interstitial_loaded implements NamedJavaFunction {

		@Override
		public String getName() {
			return "is_interstitial_loaded";
		}

		@Override
		public int invoke(LuaState L) {
			print_debug("is_interstitial_loaded");
			boolean loaded = false;

			// A null interstitial yields false without creating one.
			if ( interstitial != null){
				loaded = isAdReady( interstitial );
			}

			print_debug("loaded: " + loaded);

			L.pushBoolean(loaded);

			return 1;
		}
	}

	private class show_interstitial implements NamedJavaFunction {

		@Override
		public String getName() {
			return "show_interstitial";
		}

		@Override
		public int invoke(LuaState L) {
			print_debug("show_interstitial");
			if ( interstitial != null){
				// The result pushed to Lua is this readiness flag, not the result of showAd. If
				// the ad is not ready, nothing is shown and false is returned.
				boolean interstitial_loaded = isAdReady( interstitial );
				print_debug("loaded: " + interstitial_loaded);
				print_debug("state: " + getAdState( interstitial ));

				if (interstitial_loaded){
					// A new display listener is attached for each show, so opened, clicked and
					// closed events belong to this showing.
					showAd( interstitial, new interstitialAdDisplayListener() );
				}

				L.pushBoolean(interstitial_loaded);
			}else{
				L.pushBoolean(false);
			}
			return 1;
		}
	}

	/**
	 * adHidden and adNotDisplayed both send status closed; only the info value adNotDisplayed
	 * tells them apart.
	 */
	private class interstitialAdDisplayListener implements AdDisplayListener{

		@Override
		public void adHidden(Ad ad) {
			print_debug("adHidden");
			Map<String, String> event = new HashMap<String, String>();
			event.put("provider", "startapp");
			event.put("type", "interstitial");
			event.put("status", "closed");
			BL_Events.sendRuntimeEvent("StartAppEvent", event);
		}

		@Override
		public void adDisplayed(Ad ad) {
			print_debug("adDisplayed");
			Map<String, String> event = new HashMap<String, String>();
			event.put("provider", "startapp");
			event.put("type", "interstitial");
			event.put("status", "opened");
			BL_Events.sendRuntimeEvent("StartAppEvent", event);
		}

		@Override
		public void adClicked(Ad ad) {
			print_debug("adClicked");
			Map<String, String> event = new HashMap<String, String>();
			event.put("provider", "startapp");
			event.put("type", "interstitial");
			event.put("status", "clicked");
			BL_Events.sendRuntimeEvent("StartAppEvent", event);
		}

		@Override
		public void adNotDisplayed(Ad ad) {
			print_debug("adNotDisplayed");
			Map<String, String> event = new HashMap<String, String>();
			event.put("provider", "startapp");
			event.put("type", "interstitial");
			event.put("status", "closed");
			event.put("info", "adNotDisplayed");
			BL_Events.sendRuntimeEvent("StartAppEvent", event);
		}
	}

	private class load_video implements NamedJavaFunction {

		@Override
		public String getName() {
			return "load_video";
		}

		@Override
		public int invoke(LuaState L) {
			print_debug("load_video");
			final CoronaActivity activity = getCoronaActivity();
			if (activity == null){
				print_debug("No activity");
				L.pushBoolean(false);
			}else{

				// The completion listener is attached only when the ad object is created, so later
				// loads of the same object keep it.
				if (rewarded_video == null) {
					rewarded_video = createStartAppAd(activity);
					setVideoListener(rewarded_video, new rewardedVideoAdCompleteListener());
				}

				// As with interstitials, a ready video is not reloaded; an already_loaded event is
				// sent at once instead.
				if (isAdReady(rewarded_video)) {
					Map<String, String> event = new HashMap<String, String>();
					event.put("provider", "startapp");
					event.put("type", "rewardedVideo");
					event.put("status", "loaded");
					event.put("info", "already_loaded");
					BL_Events.sendRuntimeEvent("StartAppEvent", event);
				}else{
					// Each load attaches a new listener that reports the outcome of that load
					// only.
					loadAd(rewarded_video, getRewardedVideoMode(), new rewardedVideoAdListener());
				}
				L.pushBoolean(true);
			}
			return 1;
		}
	}

	private class rewardedVideoAdListener implements AdEventListener{

		@Override
		public void onReceiveAd(Ad ad) {
			print_debug("onReceiveAd");
			Map<String, String> event = new HashMap<String, String>();
			event.put("provider", "startapp");
			event.put("type", "rewardedVideo");
			event.put("status", "loaded");
			BL_Events.sendRuntimeEvent("StartAppEvent", event);
		}

		@Override
		public void onFailedToReceiveAd(Ad ad) {
			print_debug("onFailedToReceiveAd");
			Map<String, String> event = new HashMap<String, String>();
			event.put("provider", "startapp");
			event.put("type", "rewardedVideo");
			event.put("status", "noads");
			// Carries the SDK's error text for the failed video load.
			event.put("info", getErrorMessage( ad ));
			BL_Events.sendRuntimeEvent("StartAppEvent", event);
		}
	}

	private class is_video_loaded  implements NamedJavaFunction {

		@Override
		public String getName() {
			return "is_video_loaded";
		}

		@Override
		public int invoke(LuaState L) {
			print_debug("is_video_loaded");
			boolean loaded = false;

			// A null video yields false without creating one.
			if ( rewarded_video != null){
				loaded = isAdReady( rewarded_video );
			}

			print_debug("loaded: " + loaded);

			L.pushBoolean(loaded);

			return 1;
		}
	}

	private class show_video implements NamedJavaFunction {

		@Override
		public String getName() {
			return "show_video";
		}

		@Override
		public int invoke(LuaState L) {
			print_debug("show_video");

			if ( rewarded_video != null){

				// The result pushed to Lua is readiness, not whether showAd succeeded; nothing is
				// shown when the video is not ready.
				boolean rewarded_loaded = isAdReady( rewarded_video );
				print_debug("loaded: " + rewarded_loaded);
				print_debug("state: " + getAdState( rewarded_video ));
				if (rewarded_loaded){
					showAd( rewarded_video, new rewardedVideoAdDisplayListener() );
				}

				L.pushBoolean(rewarded_loaded);
			}else{
				L.pushBoolean(false);
			}
			return 1;
		}
	}

	/**
	 * Unlike the interstitial display listener, this sends show_video_started on display and
	 * show_video_error when the ad is not displayed, rather than opened and closed.
	 */
	private class rewardedVideoAdDisplayListener implements AdDisplayListener{

		@Override
		public void adHidden(Ad ad) {
			print_debug("adHidden");
			Map<String, String> event = new HashMap<String, String>();
			event.put("provider", "startapp");
			event.put("type", "rewardedVideo");
			event.put("status", "closed");
			BL_Events.sendRuntimeEvent("StartAppEvent", event);
		}

		@Override
		public void adDisplayed(Ad ad) {
			print_debug("adDisplayed");
			Map<String, String> event = new HashMap<String, String>();
			event.put("provider", "startapp");
			event.put("type", "rewardedVideo");
			event.put("status", "show_video_started");
			BL_Events.sendRuntimeEvent("StartAppEvent", event);
		}

		@Override
		public void adClicked(Ad ad) {
			print_debug("adClicked");
			Map<String, String> event = new HashMap<String, String>();
			event.put("provider", "startapp");
			event.put("type", "rewardedVideo");
			event.put("status", "clicked");
			BL_Events.sendRuntimeEvent("StartAppEvent", event);
		}

		@Override
		public void adNotDisplayed(Ad ad) {
			print_debug("adNotDisplayed");
			Map<String, String> event = new HashMap<String, String>();
			event.put("provider", "startapp");
			event.put("type", "rewardedVideo");
			event.put("status", "show_video_error");
			event.put("info", "adNotDisplayed");
			BL_Events.sendRuntimeEvent("StartAppEvent", event);
		}
	}
	/**
	 * Attached once in load_video. show_video_finished is sent only when playback completes,
	 * separately from the closed event that adHidden sends.
	 */
	private class rewardedVideoAdCompleteListener implements VideoListener{

		@Override
		public void onVideoCompleted() {
			print_debug("onVideoCompleted");
			Map<String, String> event = new HashMap<String, String>();
			event.put("provider", "startapp");
			event.put("type", "rewardedVideo");
			event.put("status", "show_video_finished");
			BL_Events.sendRuntimeEvent("StartAppEvent", event);
		}
	}

	private class SetDebugMode implements NamedJavaFunction {

		@Override
		public String getName() {
			return "SetDebugMode";
		}

		@Override
		public int invoke(LuaState L) {
			// Affects only print_debug output from now on. Returning 0 gives Lua no values back.
			debug_mode = L.checkBoolean(1);
			return 0;
		}
	}

}
