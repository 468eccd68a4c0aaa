/*
 * Connects Lua scripts in a Corona app to Google Mobile Ads banners, interstitials and rewarded
 * videos. invoke registers thirteen Lua functions under one library name. Each load, show and hide
 * function posts its work to the UI thread with runOnUiThread and returns at once with a boolean
 * that only tells whether an activity was found. Outcomes arrive later, either as AdmobEvent
 * events sent by the three listener classes or through a Lua callback in the two is_*_loaded
 * functions. The ad objects, banner_visibility, give_reward and test_devices are shared by all
 * functions; newRequest reads test_devices on every load, so test devices must be set before the
 * load they should affect.
 */
package plugin.bubadu.lib_ads.admob;

import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;

import com.ansca.corona.CoronaActivity;
import com.ansca.corona.CoronaEnvironment;
import com.ansca.corona.CoronaLua;
import com.ansca.corona.CoronaRuntime;
import com.ansca.corona.CoronaRuntimeListener;
import com.ansca.corona.CoronaRuntimeTask;
import com.ansca.corona.CoronaRuntimeTaskDispatcher;
import com.bubadu.utils.BL_Events;
import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.reward.RewardItem;
import com.google.android.gms.ads.reward.RewardedVideoAd;
import com.google.android.gms.ads.reward.RewardedVideoAdListener;
import com.naef.jnlua.JavaFunction;
import com.naef.jnlua.LuaState;
import com.naef.jnlua.LuaType;
import com.naef.jnlua.NamedJavaFunction;

import java.util.HashMap;
import java.util.Map;

/**
 * Serves both as the Lua entry point and as a runtime lifecycle listener. The inner classes reach
 * its fields through LuaLoader.this, so every function registered by one instance works on the
 * same ad objects and flags.
 */
public class LuaLoader implements JavaFunction, CoronaRuntimeListener
{
	private static final String PLUGIN_VERSION = "plugin.bubadu.lib_ads.admob 1.01";
	/**
	 * Prefix for every line printed by print_debug and list_test_devices.
	 */
	private static final String TAG = "plugin.admob 1.01";

	/**
	 * Off by default and changed only by SetDebugMode; it gates print_debug output but not
	 * list_test_devices.
	 */
	private boolean debug_mode = false;
	/**
	 * Maps a label taken from a Lua table key to a device id. set_test_devices rebuilds it, and
	 * newRequest reads it when each request is built, so a change applies only to later loads.
	 */
	private HashMap<String, String> test_devices = new HashMap<String, String>();

	/**
	 * Assigned by load_video on the UI thread; it is null before the first load and again after
	 * onExiting, which is why every user checks for null.
	 */
	private RewardedVideoAd rewarded_video;
	/**
	 * Set true by onRewarded and consumed in onRewardedVideoAdClosed. A close with no reward in
	 * between therefore reports show_video_aborted.
	 */
	private boolean give_reward = false;

	/**
	 * Set true on the UI thread right after an interstitial loadAd, and set back to false by the
	 * interstitial load and failure callbacks.
	 */
	private boolean loading_ad = false;

	/**
	 * Replaced by a new object on every load_interstitial call.
	 */
	private InterstitialAd interstitial;

	/**
	 * Created by the first load_banner call and reused afterwards; onExiting destroys it and
	 * clears it to null.
	 */
	private AdView adView;
	/**
	 * The banner visibility the Lua side asked for, kept apart from the view itself. onAdLoaded
	 * can then apply the latest show or hide request even if it came before loading finished.
	 */
	private boolean banner_visibility = true;

	/**
	 * Registry reference for a Lua listener; it starts as CoronaLua.REFNIL, and onExiting deletes
	 * it and sets it back to REFNIL.
	 */
	private int fListener = CoronaLua.REFNIL;

	/**
	 * Constructor
	 */
	public LuaLoader() {
		// Set up this plugin to listen for Corona runtime events to be received by methods
		// onLoaded(), onStarted(), onSuspended(), onResumed(), and onExiting().
		CoronaEnvironment.addRuntimeListener(this);
	}

	/**
	 * Prints only while debug_mode is true, so the calls spread through the file cost nothing when
	 * it is off.
	 */
	private void print_debug(String msg)
	{
		if(this.debug_mode) {
			System.out.println(TAG + ": " + msg);
		}
	}

	/**
	 * Registers the plugin's Lua functions under the library name given at stack position 1.
	 */
	@SuppressWarnings("unused")
	@Override
	public int invoke(LuaState L)
	{
		// Each object's getName supplies the key under which Lua sees it, so the order of this
		// array has no effect.
		NamedJavaFunction[] luaFunctions = new NamedJavaFunction[] {
				new init(),
				new show_interstitial(),
				new load_interstitial(),
				new is_interstitial_loaded(),

				new load_banner(),
				new show_banner(),
				new hide_banner(),

				new load_video(),
				new show_video(),
				new is_video_loaded(),

				new SetDebugMode(),
				new set_test_devices(),
				new list_test_devices()
		};

		String libName = L.toString( 1 );

		L.register(libName, luaFunctions);

		// register leaves the library table on the Lua stack, and returning 1 hands that table
		// back to require.
		return 1;
	}

	/**
	 * Called when this plugin is being loaded via a Lua require() statement.
	 */
	@Override
	public void onLoaded(CoronaRuntime runtime)
	{
		this.print_debug("onLoaded");
	}

	/**
	 * Called when the Corona runtime has started.
	 */
	@Override
	public void onStarted(CoronaRuntime runtime)
	{
		this.print_debug("onStarted");
	}

	/**
	 * Called when the Corona runtime has been suspended; pauses the rewarded video and the banner.
	 */
	@Override
	public void onSuspended(CoronaRuntime runtime)
	{
		this.print_debug("onSuspended");
		// The activity is looked up on the calling thread. If it is null, nothing is paused and
		// only a debug line is printed.
		final CoronaActivity activity = CoronaEnvironment.getCoronaActivity();

		if (activity == null) {
			this.print_debug("No activity");

		} else {

			// Ad objects are called from the UI thread, so the pause is posted there and runs
			// after this method has returned.
			activity.runOnUiThread(new Runnable() {
				public void run() {
					// Only ads that have already been created are paused; before the first load,
					// both fields are null.
					if (LuaLoader.this.rewarded_video != null) {
						LuaLoader.this.rewarded_video.pause(activity);
					}

					if (LuaLoader.this.adView != null) {
						LuaLoader.this.adView.pause();
					}
				}
			});
		}
	}

	/**
	 * Called when the Corona runtime has been resumed; resumes the rewarded video and the banner.
	 */
	@Override
	public void onResumed(CoronaRuntime runtime)
	{
		this.print_debug("onResumed");
		final CoronaActivity activity = CoronaEnvironment.getCoronaActivity();

		if (activity == null) {
			this.print_debug("No activity");

		} else {

			// Mirrors onSuspended, resuming the same two ads on the UI thread.
			activity.runOnUiThread(new Runnable() {
				public void run() {

					if (LuaLoader.this.rewarded_video != null) {
						LuaLoader.this.rewarded_video.resume(activity);
					}

					if (LuaLoader.this.adView != null) {
						LuaLoader.this.adView.resume();
					}
				}
			});
		}
	}

	/**
	 * Called just before the Corona runtime terminates; destroys the ads and releases the listener reference.
	 */
	@Override
	public void onExiting (final CoronaRuntime runtime)
	{
		this.print_debug("onExiting");
		final CoronaActivity coronaActivity = CoronaEnvironment.getCoronaActivity();

		if (coronaActivity == null) {
			this.print_debug("No activity");

		} else {

			coronaActivity.runOnUiThread(new Runnable() {
				public void run() {

					// Each ad is destroyed and its field cleared, so later resume, show or
					// is-loaded calls see null and skip it.
					if (LuaLoader.this.rewarded_video != null) {
						LuaLoader.this.rewarded_video.destroy(coronaActivity);
						LuaLoader.this.rewarded_video = null;
					}

					if (LuaLoader.this.adView != null) {
						LuaLoader.this.adView.destroy();
						LuaLoader.this.adView = null;
					}
				}
			});
		}

		// The reference is deleted right away on this thread, while the destroy Runnable above may
		// still be waiting on the UI thread.
		CoronaLua.deleteRef( runtime.getLuaState(), fListener );
		fListener = CoronaLua.REFNIL;
	}

	/*
	------------------------------------------------------------------------------- HELPFUL FUNCTIONS
	*/
	private AdRequest.Builder newRequest(boolean test_mode, boolean child_directed, boolean dff)
	{
		// A fresh builder is made for every load. The flags come from the Lua arguments of the
		// load call, and the test devices come from the shared map.
		AdRequest.Builder adRequestBuilder = new AdRequest.Builder();

		// Test mode asks for test ads, on the emulator too when no test device is set.
		if (test_mode) {
			print_debug("set test_device " + AdRequest.DEVICE_ID_EMULATOR);
			// With test mode on, the emulator is always added as a test device, in addition to any
			// devices in the map below.
			adRequestBuilder.addTestDevice(AdRequest.DEVICE_ID_EMULATOR);
		}

		// set test devices
		if(this.test_devices != null && !this.test_devices.isEmpty()) {
			// Only the values are sent as device ids; the keys are labels that only
			// list_test_devices prints.
			for (Map.Entry<String, String> entry : this.test_devices.entrySet()) {
				String device_id = entry.getValue();
				print_debug("set test_device " + device_id);
				adRequestBuilder.addTestDevice(device_id);
			}
		}

		// Add tag: this app should be treated as child directed apps for purposes of the Children's Online Privacy Protection Act (COPPA)
		if (child_directed) {
			print_debug("add child_directed tag");
			adRequestBuilder.tagForChildDirectedTreatment(true);
		}

		// Add tag: this app should be treated as "designed for families"
		if (dff) {
			print_debug("add dff tag");

			// The designed-for-families flag goes as a network extras bundle for AdMobAdapter
			// instead of a builder method.
			Bundle extras = new Bundle();
			extras.putBoolean("is_designed_for_families", true);

			adRequestBuilder.addNetworkExtrasBundle(AdMobAdapter.class, extras);
		}

		// The builder is returned unbuilt; each caller calls build() at once and passes the
		// request to loadAd.
		return adRequestBuilder;
	};

	/*
	------------------------------------------------------------------------------- TEST DEVICE FUNCTIONS
	*/
	private class list_test_devices implements NamedJavaFunction
	{
		@Override
		public String getName() {
			return "list_test_devices";
		}

		@Override
		public int invoke(LuaState L) {
			// Prints regardless of debug_mode, so the list can be checked even with debug output
			// off.
			System.out.println(TAG + ">>> TEST DEVICES >>>");
			if (LuaLoader.this.test_devices != null) {
				for (Map.Entry<String, String> entry : LuaLoader.this.test_devices.entrySet()) {
					System.out.println(TAG + ": test_device [" + entry.getKey() + "] = " + entry.getValue());
				}
			}
			System.out.println(TAG + "<<< TEST DEVICES <<<");
			return 0;
		}
	}

	/**
	 * Replaces the whole test device map with the string entries of the Lua table at argument 1.
	 */
	private class set_test_devices implements NamedJavaFunction
	{
		@Override
		public String getName() {
			return "set_test_devices";
		}

		@Override
		public int invoke(LuaState L) {
			try {
				print_debug("set_test_devices");

				// check if table at stack position 1
				int tablePos = 1;
				// A non-table argument throws here, before the map is cleared. The catch below
				// then leaves the previous devices in place.
				L.checkType(tablePos, LuaType.TABLE);

				// remove old test devices
				LuaLoader.this.test_devices.clear();

				// A nil key starts the Lua table traversal done by next.
				L.pushNil();

				// next pops the previous key and pushes the next key and value, returning false
				// once every entry has been visited.
				while (L.next(tablePos)) {
					//	-2 = key; -1 = value

					// ================== key
					String key = null;
					LuaType type = L.type(-2);
					switch(type) {
						case STRING:
							key = L.toString(-2);
							break;

						case NUMBER:
							// Numeric keys become strings, so the array {"id_a", "id_b"} is stored
							// under the keys "1" and "2".
							key = Integer.toString(L.toInteger(-2));
							break;

						// Keys of any other type (boolean, table and so on) leave key null, and
						// the entry is skipped.
						default:
							break;
					}

					// ================= value ( device_id )
					if (key != null) {
						// At this point the value sits at -1 above its key at -2.
						type = L.type(-1);

						String value;
						switch(type) {
							case STRING:
								value = L.toString(-1);
								break;

							// Numbers and other non-string values become empty and are dropped by
							// the check below.
							default:
								value = "";
								break;
						}

						if (value == null)
							value = "";

						// Empty ids are never stored, so { "" } leaves the map empty after the
						// clear.
						if(!value.equals("")) {
							print_debug("add_test_device [" + key + "] = " + value);

							LuaLoader.this.test_devices.put(key, value);
						}
					}

					// remove the value, intact key for next iteration
					L.pop(1);
				}
			}
			catch (Exception e)
			{
				// Any error stops the traversal. Entries stored before it stay in the map, and
				// nothing is returned to Lua.
				e.printStackTrace();
			}

			return 0;
		}
	}
	/*
	------------------------------------------------------------------------------- SET DEBUG MODE
	*/
	private class SetDebugMode implements NamedJavaFunction
	{
		@Override
		public String getName() {
			return "SetDebugMode";
		}

		@Override
		public int invoke(LuaState L) {
			// The argument is required; a missing or non-boolean value raises a Lua error.
			LuaLoader.this.debug_mode = L.checkBoolean(1);
			return 0;
		}
	}
	/*
	------------------------------------------------------------------------------- VIDEO
 	*/
	private class MyRewardedListener implements RewardedVideoAdListener {
		/**
		 * Converts the SDK load error code into text for the info field. Codes 0 to 3 get a label,
		 * for example 3 gives "No fill"; any other code gives an empty string, but the info key is
		 * still sent.
		 */
		private String getErrorReason(int errorCode) {
			String errorReason ="";
			switch(errorCode) {
				case 0:
					errorReason = "Internal error";
					break;
				case 1:
					errorReason = "Invalid request";
					break;
				case 2:
					errorReason = "Network Error";
					break;
				case 3:
					errorReason = "No fill";
					break;
			}
			return errorReason;
		}

		/**
		 * Each callback builds a map with provider, type rewardedVideo and a status, then passes
		 * it to BL_Events.sendRuntimeEvent under the name AdmobEvent.
		 */
		@Override
		public void onRewardedVideoAdLeftApplication() {
			Map<String, String> params = new HashMap<>();

			params.put("provider", "admob");
			params.put("type", "rewardedVideo");
			params.put("status", "left_app");

			BL_Events.sendRuntimeEvent("AdmobEvent", params);
		}

		@Override
		public void onRewardedVideoAdClosed() {

			// Example: opened, then started, then rewarded (flag true), then closed sends no
			// abort. Opened and then closed with no reward sends show_video_aborted.
			if(!LuaLoader.this.give_reward) {
				Map<String, String> params = new HashMap<>();

				params.put("provider", "admob");
				params.put("type", "rewardedVideo");
				params.put("status", "show_video_aborted");

				BL_Events.sendRuntimeEvent("AdmobEvent", params);
			}

			// Reset after every close, so each showing starts without a reward.
			LuaLoader.this.give_reward = false;
		}

		@Override
		public void onRewardedVideoAdFailedToLoad(int errorCode) {
			Map<String, String> params = new HashMap<>();

			params.put("provider", "admob");
			params.put("type", "rewardedVideo");
			// A load failure is reported as noads, with the translated reason in info.
			params.put("status", "noads");
			params.put("info", getErrorReason(errorCode));

			BL_Events.sendRuntimeEvent("AdmobEvent", params);
		}

		@Override
		public void onRewardedVideoAdLoaded() {

			Map<String, String> params = new HashMap<>();

			params.put("provider", "admob");
			params.put("type", "rewardedVideo");
			params.put("status", "loaded");

			BL_Events.sendRuntimeEvent("AdmobEvent", params);
		}

		@Override
		public void onRewardedVideoAdOpened() {
			Map<String, String> params = new HashMap<>();

			params.put("provider", "admob");
			params.put("type", "rewardedVideo");
			params.put("status", "displayed");

			BL_Events.sendRuntimeEvent("AdmobEvent", params);
		}

		@Override
		public void onRewarded(RewardItem reward) {
			// The flag is set before the event is sent, so the close that follows already sees the
			// reward.
			LuaLoader.this.give_reward = true;
			Map<String, String> params = new HashMap<>();

			params.put("provider", "admob");
			params.put("type", "rewardedVideo");
			params.put("status", "show_video_finished");

			BL_Events.sendRuntimeEvent("AdmobEvent", params);
		}

		@Override
		public void onRewardedVideoStarted() {
			Map<String, String> params = new HashMap<>();

			params.put("provider", "admob");
			params.put("type", "rewardedVideo");
			params.put("status", "show_video_started");

			BL_Events.sendRuntimeEvent("AdmobEvent", params);
		}
	}

	/*
	------------------------------------------------------------------------------- VIDEO IS LOADED
	*/
	private class is_video_loaded implements NamedJavaFunction
	{
		@Override
		public String getName() {
			return "is_video_loaded";
		}

		/**
		 * Answers through the Lua function passed as argument 1, not through a return value. The
		 * function is stored in the registry here, isLoaded is read on the UI thread, and the
		 * callback is then sent back to run on the Corona runtime thread with a single boolean.
		 */
		@Override
		public int invoke(LuaState L)
		{
			print_debug("is_video_loaded");

			// check for corona activity
			final CoronaActivity activity = CoronaEnvironment.getCoronaActivity();
			// With no activity there is no callback, and Lua gets no return value.
			if (activity == null) {
				print_debug("No activity");

				L.pushBoolean(false);
			} else {

				// variables for listener
				final int luaFunctionReferenceKey;
				final CoronaRuntimeTaskDispatcher dispatcher;

				// ================ get reference from stack on success
				try {
					// check if function at stack position 1
					int tableIndex = 1;
					// A non-function argument throws here, and the catch returns 0 without calling
					// anything. The copy pushed next is popped again by ref, which keeps the
					// function alive in the registry. The dispatcher is built here, on the Lua
					// thread, from the current LuaState.
					L.checkType(tableIndex, LuaType.FUNCTION);

					// add copy of the function to the top of the stack
					L.pushValue(tableIndex);

					// reference the function in LUA_REGISTRY and return unique id
					luaFunctionReferenceKey =  L.ref(LuaState.REGISTRYINDEX);

					// create dispatcher
					dispatcher = new CoronaRuntimeTaskDispatcher(L);

				} catch (Exception e) {
					e.printStackTrace();

					return 0;
				}

				// ============================ run function
				activity.runOnUiThread( new Runnable() {
					public void run() {

						boolean result = false;

						// Before the first load_video, rewarded_video is null and the callback
						// receives false.
						if (LuaLoader.this.rewarded_video != null) {
							result = LuaLoader.this.rewarded_video.isLoaded();
						}

						// pass the loaded state to the Lua callback
						if(dispatcher != null) {
							// The result is copied into a final local so the runtime task can
							// capture it.
							final boolean loadedResult = result;
							CoronaRuntimeTask task = new CoronaRuntimeTask() {
								@Override
								public void executeUsing(CoronaRuntime runtime) {
									try {
										// The function is fetched and its reference released
										// before the call, so the callback runs once and the
										// registry entry is freed even if the call throws.
										LuaState L = runtime.getLuaState();

										// get pointer to function
										L.rawGet(LuaState.REGISTRYINDEX, luaFunctionReferenceKey);

										// unref function, to avoid memory leak
										L.unref(LuaState.REGISTRYINDEX, luaFunctionReferenceKey);

										// push status
										L.pushBoolean(loadedResult);

										// call lua function ( 1 argument )
										L.call(1, 0);
									} catch (Exception e) {
										e.printStackTrace();
									}
								}
							};

							// run the callback on the Corona runtime thread
							dispatcher.send(task);
						}
					}
				});
			}

			return 0;
		}
	}

	/*
	------------------------------------------------------------------------------- VIDEO SHOW FULLSCREEN AD
	*/
	private class show_video implements NamedJavaFunction
	{
		@Override
		public String getName() {
			return "show_video";
		}

		@Override
		public int invoke(LuaState L)
		{
			print_debug("show_video");

			// check for corona activity
			final CoronaActivity activity = CoronaEnvironment.getCoronaActivity();
			if (activity == null) {
				print_debug("No activity");

				L.pushBoolean(false);
			} else {
				activity.runOnUiThread( new Runnable() {
					public void run() {
						// Nothing is shown and no event is sent when no video has loaded yet.
						if (LuaLoader.this.rewarded_video != null && LuaLoader.this.rewarded_video.isLoaded()) {
							LuaLoader.this.rewarded_video.show();
						}
					}
				});

				// true only means the request was posted to the UI thread, not that a video
				// appeared.
				L.pushBoolean(true);
			}

			return 1;
		}
	}

	/*
	------------------------------------------------------------------------------- VIDEO LOAD
	*/
	private class load_video implements NamedJavaFunction
	{
		@Override
		public String getName() {
			return "load_video";
		}

		@Override
		public int invoke(LuaState L)
		{
			print_debug("load_video");

			// Arguments are ad unit id, test mode, child-directed and designed-for-families, each
			// with a default when missing.
			final String admob_id = L.checkString(1, "");
			final boolean test_mode = L.checkBoolean(2, false);
			final boolean child_directed = L.checkBoolean(3, false);
			final boolean dff = L.checkBoolean(4, false);

			// check for corona activity
			final CoronaActivity activity = CoronaEnvironment.getCoronaActivity();
			if (activity == null) {
				print_debug("No activity");

				L.pushBoolean(false);
			} else {
				activity.runOnUiThread( new Runnable() {
					public void run() {
						// The instance is fetched again and given a new listener on every call, so
						// the current listener always sends the events.
						LuaLoader.this.rewarded_video = MobileAds.getRewardedVideoAdInstance(activity);

						// set listener
						MyRewardedListener rewarded_listener = new MyRewardedListener();
						LuaLoader.this.rewarded_video.setRewardedVideoAdListener(rewarded_listener);

						// load ad
						if(!LuaLoader.this.rewarded_video.isLoaded()){

							// A request is built and loaded only when no video is loaded yet.
							AdRequest.Builder adRequestBuilder = LuaLoader.this.newRequest(test_mode, child_directed, dff);

							LuaLoader.this.rewarded_video.loadAd(admob_id, adRequestBuilder.build());
						}
						else
						{
							// loaded callback
							Map<String, String> params = new HashMap<>();
							params.put("provider", "admob");
							params.put("type", "rewardedVideo");
							params.put("status", "loaded");

							// An already loaded video sends the same loaded status that a finished
							// load would, so Lua handles both cases in one place.
							BL_Events.sendRuntimeEvent("AdmobEvent", params);
						}
					}
				});

				L.pushBoolean(true);
			}

			return 1;
		}
	}

	/*
	------------------------------------------------------------------------------- BANNER
	*/
	private class BannerListener extends AdListener {
		/**
		 * Same code-to-text mapping as the rewarded listener, used for banner failures.
		 */
		private String getErrorReason(int errorCode) {
			String errorReason ="";
			switch(errorCode) {
				case 0:
					errorReason = "Internal error";
					break;
				case 1:
					errorReason = "Invalid request";
					break;
				case 2:
					errorReason = "Network Error";
					break;
				case 3:
					errorReason = "No fill";
					break;
			}
			return errorReason;
		}

		/**
		 * Banner callbacks send AdmobEvent with type banner. Leaving the app is reported as
		 * clicked.
		 */
		@Override
		public void onAdLoaded() {
			Map<String, String> params = new HashMap<>();

			params.put("provider", "admob");
			params.put("type", "banner");
			params.put("status", "loaded");

			BL_Events.sendRuntimeEvent("AdmobEvent", params);

			// The view is first hidden and then shown only if banner_visibility still asks for it.
			// If hide_banner ran before loading finished, the banner stays hidden.
			if (LuaLoader.this.adView != null) {
				LuaLoader.this.adView.setVisibility(View.GONE);

				if(LuaLoader.this.banner_visibility) {
					LuaLoader.this.adView.setVisibility(View.VISIBLE);
				}
			}
		}

		@Override
		public void onAdFailedToLoad(int errorCode) {
			Map<String, String> params = new HashMap<>();

			params.put("provider", "admob");
			params.put("type", "banner");
			params.put("status", "noads");
			params.put("info", getErrorReason(errorCode));

			BL_Events.sendRuntimeEvent("AdmobEvent", params);
		}

		@Override
		public void onAdOpened() {
			Map<String, String> params = new HashMap<>();

			params.put("provider", "admob");
			params.put("type", "banner");
			params.put("status", "opened");

			BL_Events.sendRuntimeEvent("AdmobEvent", params);
		}

		@Override
		public void onAdClosed() {
			Map<String, String> params = new HashMap<>();

			params.put("provider", "admob");
			params.put("type", "banner");
			params.put("status", "closed");

			BL_Events.sendRuntimeEvent("AdmobEvent", params);
		}

		@Override
		public void onAdLeftApplication() {
			Map<String, String> params = new HashMap<>();

			params.put("provider", "admob");
			params.put("type", "banner");
			params.put("status", "clicked");

			BL_Events.sendRuntimeEvent("AdmobEvent", params);
		}
	}

	/**
	 * Clears the wish to show the banner and hides any existing view; the ad itself stays loaded.
	 */
	private class hide_banner implements NamedJavaFunction
	{
		@Override
		public String getName() {
			return "hide_banner";
		}

		@Override
		public int invoke(LuaState L)
		{
			print_debug("hide_banner");

			// check for corona activity
			final CoronaActivity activity = CoronaEnvironment.getCoronaActivity();
			if (activity == null) {
				print_debug("No activity");

				L.pushBoolean(false);
			} else {
				activity.runOnUiThread( new Runnable() {
					public void run() {
						// The flag is written first, so a load that finishes later also keeps the
						// banner hidden.
						LuaLoader.this.banner_visibility = false; // dont show, even if it was loaded in meantime

						if (LuaLoader.this.adView != null) {
							LuaLoader.this.adView.setVisibility(View.GONE);
						}
					}
				});

				L.pushBoolean(true);
			}

			return 1;
		}
	}

	/**
	 * Sets the wish to show the banner and shows any existing view; it never starts a load.
	 */
	private class show_banner implements NamedJavaFunction
	{
		@Override
		public String getName() {
			return "show_banner";
		}

		@Override
		public int invoke(LuaState L)
		{
			print_debug("show_banner");

			// check for corona activity
			final CoronaActivity activity = CoronaEnvironment.getCoronaActivity();
			if (activity == null) {
				print_debug("No activity");

				L.pushBoolean(false);
			} else {
				activity.runOnUiThread( new Runnable() {
					public void run() {
						LuaLoader.this.banner_visibility = true; // show, even if it wasnt loaded in meantime

						if (LuaLoader.this.adView != null) {
							LuaLoader.this.adView.setVisibility(View.VISIBLE);
						}
					}
				});

				L.pushBoolean(true);
			}

			return 1;
		}
	}

	/**
	 * Creates, places and loads the banner on the first call. Later calls only make the existing
	 * banner visible again and ignore their arguments.
	 */
	private class load_banner implements NamedJavaFunction
	{
		@Override
		public String getName() {
			return "load_banner";
		}

		@Override
		public int invoke(LuaState L)
		{
			print_debug("load_banner");

			final String admob_id = L.checkString(1, "");
			final boolean test_mode = L.checkBoolean(2, false);
			final boolean child_directed = L.checkBoolean(3, false);
			final boolean dff = L.checkBoolean(4, false);
			// "bottom" puts the banner at bottom centre; any other string, including the default
			// "top", puts it at top centre.
			final String banner_position = L.checkString(5, "top");

			// check for corona activity
			final CoronaActivity activity = CoronaEnvironment.getCoronaActivity();
			if (activity == null) {
				print_debug("No activity");

				L.pushBoolean(false);
			} else {
				activity.runOnUiThread( new Runnable() {
					public void run() {

						// Every load_banner call asks for a visible banner, which overrides an
						// earlier hide_banner.
						LuaLoader.this.banner_visibility = true;

						if (LuaLoader.this.adView != null) {
							LuaLoader.this.adView.setVisibility(View.VISIBLE);
						}
						else{
							// create adView
							LuaLoader.this.adView = new AdView(activity);
							// The smart banner size is set together with the ad unit id before the
							// view is added and loaded.
							LuaLoader.this.adView.setAdSize(AdSize.SMART_BANNER);
							LuaLoader.this.adView.setAdUnitId(admob_id);

							// get layout
							FrameLayout layout = activity.getOverlayView();

							// define position
							FrameLayout.LayoutParams adsParams;

							// The banner goes into the activity's overlay FrameLayout, so these
							// gravity flags decide where it appears.
							if (banner_position.equals("bottom")) {
								adsParams = new FrameLayout.LayoutParams(
										FrameLayout.LayoutParams.WRAP_CONTENT,
										FrameLayout.LayoutParams.WRAP_CONTENT,
										Gravity.BOTTOM | Gravity.CENTER);
							} else {
								adsParams = new FrameLayout.LayoutParams(
										FrameLayout.LayoutParams.WRAP_CONTENT,
										FrameLayout.LayoutParams.WRAP_CONTENT,
										Gravity.TOP | Gravity.CENTER);
							}

							// add banner
							if (LuaLoader.this.adView != null) {
								layout.addView(LuaLoader.this.adView, adsParams);
							}

							// load banner
							AdRequest.Builder adRequestBuilder = LuaLoader.this.newRequest(test_mode, child_directed, dff);
							// The request uses the same test device and tag settings as the other
							// ad types.
							LuaLoader.this.adView.loadAd(adRequestBuilder.build());

							// add listener
							BannerListener listener = new BannerListener();
							// The listener sends banner events and applies banner_visibility when
							// loading finishes.
							LuaLoader.this.adView.setAdListener(listener);
						}
					}
				});

				L.pushBoolean(true);
			}

			return 1;
		}
	}

	/*
	------------------------------------------------------------------------------- INTERSTITIAL
	*/
	private class InterstitialListener extends AdListener {
		/**
		 * Same code-to-text mapping again, used for interstitial failures.
		 */
		private String getErrorReason(int errorCode) {
			String errorReason ="";
			switch(errorCode) {
				case 0:
					errorReason = "Internal error";
					break;
				case 1:
					errorReason = "Invalid request";
					break;
				case 2:
					errorReason = "Network Error";
					break;
				case 3:
					errorReason = "No fill";
					break;
			}
			return errorReason;
		}

		/**
		 * Interstitial callbacks send AdmobEvent with type interstitial; the load and failure
		 * callbacks also clear loading_ad.
		 */
		@Override
		public void onAdLoaded() {
			Map<String, String> params = new HashMap<>();

			params.put("provider", "admob");
			params.put("type", "interstitial");
			params.put("status", "loaded");

			BL_Events.sendRuntimeEvent("AdmobEvent", params);

			LuaLoader.this.loading_ad = false;
		}

		@Override
		public void onAdFailedToLoad(int errorCode) {
			Map<String, String> params = new HashMap<>();

			params.put("provider", "admob");
			params.put("type", "interstitial");
			params.put("status", "noads");
			params.put("info", getErrorReason(errorCode));

			BL_Events.sendRuntimeEvent("AdmobEvent", params);

			LuaLoader.this.loading_ad = false;
		}

		@Override
		public void onAdOpened() {
			Map<String, String> params = new HashMap<>();

			params.put("provider", "admob");
			params.put("type", "interstitial");
			params.put("status", "opened");

			BL_Events.sendRuntimeEvent("AdmobEvent", params);
		}

		@Override
		public void onAdClosed() {
			Map<String, String> params = new HashMap<>();

			params.put("provider", "admob");
			params.put("type", "interstitial");
			params.put("status", "closed");

			BL_Events.sendRuntimeEvent("AdmobEvent", params);
		}

		@Override
		public void onAdLeftApplication() {
			Map<String, String> params = new HashMap<>();

			params.put("provider", "admob");
			params.put("type", "interstitial");
			params.put("status", "clicked");

			BL_Events.sendRuntimeEvent("AdmobEvent", params);
		}
	}

	/**
	 * Works like is_video_loaded but checks the interstitial. Argument 1 must be a Lua function,
	 * which later receives one boolean on the runtime thread.
	 */
	private class is_interstitial_loaded implements NamedJavaFunction
	{
		@Override
		public String getName() {
			return "is_interstitial_loaded";
		}

		@Override
		public int invoke(LuaState L)
		{
			print_debug("is_interstitial_loaded");

			// check for corona activity
			final CoronaActivity activity = CoronaEnvironment.getCoronaActivity();
			if (activity == null) {
				print_debug("No activity");

				L.pushBoolean(false);
			} else {

				// variables for listener
				final int luaFunctionReferenceKey;
				final CoronaRuntimeTaskDispatcher dispatcher;

				// ================ get reference from stack on success
				try {
					// check if function at stack position 1
					int tableIndex = 1;
					L.checkType(tableIndex, LuaType.FUNCTION);

					// add copy of the function to the top of the stack
					L.pushValue(tableIndex);

					// reference the function in LUA_REGISTRY and return unique id
					luaFunctionReferenceKey =  L.ref(LuaState.REGISTRYINDEX);

					// create dispatcher
					dispatcher = new CoronaRuntimeTaskDispatcher(L);

				} catch (Exception e) {
					e.printStackTrace();

					return 0;
				}

				// ============================ run function
				activity.runOnUiThread( new Runnable() {
					public void run() {

						boolean result = false;

						// Before the first load_interstitial the field is null and the callback
						// receives false; after a load it reflects the latest object only.
						if (LuaLoader.this.interstitial != null) {
							result = LuaLoader.this.interstitial.isLoaded();
						}

						// pass the loaded state to the Lua callback
						if(dispatcher != null) {
							final boolean loadedResult = result;
							CoronaRuntimeTask task = new CoronaRuntimeTask() {
								@Override
								public void executeUsing(CoronaRuntime runtime) {
									try {
										LuaState L = runtime.getLuaState();

										// get pointer to function
										L.rawGet(LuaState.REGISTRYINDEX, luaFunctionReferenceKey);

										// unref function, to avoid memory leak
										L.unref(LuaState.REGISTRYINDEX, luaFunctionReferenceKey);

										// push status
										L.pushBoolean(loadedResult);

										// call lua function ( 1 argument )
										L.call(1, 0);
									} catch (Exception e) {
										e.printStackTrace();
									}
								}
							};

							// run the callback on the Corona runtime thread
							dispatcher.send(task);
						}
					}
				});
			}

			return 0;
		}
	}

	/**
	 * Shows the interstitial only when one has loaded. Otherwise nothing happens and no event is
	 * sent, although Lua still gets true.
	 */
	private class show_interstitial implements NamedJavaFunction
	{
		@Override
		public String getName() {
			return "show_interstitial";
		}

		@Override
		public int invoke(LuaState L)
		{
			print_debug("show_interstitial");

			// check for corona activity
			final CoronaActivity activity = CoronaEnvironment.getCoronaActivity();
			if (activity == null) {
				print_debug("No activity");

				L.pushBoolean(false);
			} else {
				activity.runOnUiThread( new Runnable() {
					public void run() {
						if (LuaLoader.this.interstitial != null && LuaLoader.this.interstitial.isLoaded()) {
							LuaLoader.this.interstitial.show();
						}
					}
				});

				L.pushBoolean(true);
			}

			return 1;
		}
	}

	/**
	 * Starts a new interstitial load each time it is called, using the same four arguments as
	 * load_video.
	 */
	private class load_interstitial implements NamedJavaFunction
	{
		@Override
		public String getName() {
			return "load_interstitial";
		}

		@Override
		public int invoke(LuaState L)
		{
			print_debug("load_interstitial");

			final String admob_id = L.checkString(1, "");
			final boolean test_mode = L.checkBoolean(2, false);
			final boolean child_directed = L.checkBoolean(3, false);
			final boolean dff = L.checkBoolean(4, false);

			// check for corona activity
			final CoronaActivity activity = CoronaEnvironment.getCoronaActivity();
			if (activity == null) {
				print_debug("No activity");

				L.pushBoolean(false);
			} else {
				activity.runOnUiThread( new Runnable() {
					public void run() {

						// create interstitial
						LuaLoader.this.interstitial = new InterstitialAd(activity);
						// The new object gets the ad unit id and its own listener before loadAd,
						// so load results reach InterstitialListener.
						LuaLoader.this.interstitial.setAdUnitId(admob_id);

						// create track listener
						InterstitialListener listener = new InterstitialListener();
						LuaLoader.this.interstitial.setAdListener(listener);

						// build ad request
						AdRequest.Builder adRequestBuilder = LuaLoader.this.newRequest(test_mode, child_directed, dff);

						// load ad
						LuaLoader.this.interstitial.loadAd(adRequestBuilder.build());
						// The flag is set on the UI thread after the request has started;
						// InterstitialListener clears it when loading ends either way.
						LuaLoader.this.loading_ad = true;
					}
				});

				L.pushBoolean(true);
			}

			return 1;
		}
	}

	/*
	------------------------------------------------------------------------------- INIT
	*/
	private class init implements NamedJavaFunction {
		@Override
		public String getName() {
			return "init";
		}

		@Override
		public int invoke(LuaState L) {
			// Only logs and returns true; no SDK setup happens here, and ads are created by the
			// load functions.
			print_debug("init");

			L.pushBoolean(true);

			return 1;
		}
	}
}
