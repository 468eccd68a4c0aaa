/*
 * Connects a Corona Lua app to the AppConsent consent SDK on Android. require() registers twelve
 * Lua functions. init starts the SDK once, and its callback stores the AppConsent handle in
 * app_consent, which every query and display function checks before use. Results reach Lua in
 * three ways: as return values, through the per-call init listener, or as "cmp_event" runtime
 * events sent from the notice and update callbacks. The forced and fullscreen flags are read only
 * when init starts the SDK, so set_forced_mode and set_fullscreen_mode must run before init to
 * have any effect.
 */
package plugin.bubadu.sfbx;

import android.annotation.SuppressLint;
import android.util.Log;

import com.ansca.corona.CoronaEnvironment;
import com.ansca.corona.CoronaLua;
import com.ansca.corona.CoronaRuntime;
import com.ansca.corona.CoronaRuntimeListener;
import com.bubadu.utils.BL_Events;
import com.bubadu.utils.lua_utils;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.naef.jnlua.JavaFunction;
import com.naef.jnlua.LuaState;
import com.naef.jnlua.NamedJavaFunction;
import com.sfbx.appconsent.core.model.gcm.GCMStatus;
import com.sfbx.appconsentv3.AppConsent;
import com.sfbx.appconsentv3.ui.AppConsentSDK;
import com.sfbx.appconsentv3.ui.listener.OnPresentNoticeListener;
import com.sfbx.appconsentv3.ui.model.ACConfiguration;
import com.sfbx.appconsentv3.ui.model.ACConsentStatus;
import com.sfbx.appconsentv3.ui.model.ACExportConsentable;

import java.util.EnumMap;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Map;

import kotlin.Unit;

@SuppressWarnings("WeakerAccess")
public class LuaLoader implements JavaFunction, CoronaRuntimeListener {
	private static final String TAG = "plugin.sfbx";
	private static final String version = "1.07";
	/**
	 * Prefixed to every debug message, so each log line carries the plugin version after the tag.
	 */
	private static final String TAG_VER = TAG + " " + version;

	/**
	 * Gates all print_debug output; Lua can switch it at runtime through set_debug_mode.
	 */
	@SuppressWarnings("unused")
	public  boolean debug_mode = false; //hardcoded for final delivering, most be false there

	/**
	 * Stays null until the SDK initialize callback runs, or until init finds the SDK already
	 * started; every Lua query falls back to its default result while it is null.
	 */
	private AppConsent app_consent = null;
	/**
	 * Passed to the SDK configuration as the force-apply-GDPR option, and only at the moment
	 * initCmpModule runs.
	 */
	private boolean forced_mode = false;
	private boolean fullscreen_mode = false;

	/**
	 * Set only when init receives a "listener" function, and kept across later init calls that
	 * omit one; events go out under the name "cmp_event".
	 */
	lua_utils.lua_listener init_listener = null;

	//**************************************************************************************

	//region constructor, overfolw and Corona Runtime Listener functions
	//**********************************************************************************************************************
	/**
	 * Creates a new Lua interface to this plugin.
	 */
	public LuaLoader() {
		// Set up this plugin to listen for Corona runtime events to be received by methods
		// onLoaded(), onStarted(), onSuspended(), onResumed(), and onExiting().
		CoronaEnvironment.addRuntimeListener(this);
	}

	/**
	 * Writes nothing unless debug_mode is true, so the calls spread through the plugin cost only
	 * string building when logging is off.
	 */
	@SuppressLint("LongLogTag")
    private void print_debug(String s){
		if (debug_mode) Log.d(TAG, TAG_VER + ": " + s);
	}

	/**
	 * Invoked when your Lua script calls require() to load this plugin.
	 * Upon being invoked, this method will return an integer value to Lua,
	 * representing the number of values that you pushed unto the Lua stack for Lua code to reference.
	 *
	 * @return Returns the number of values to return to the Lua require() function, which is always 1.
	 */
	@SuppressWarnings("unused")
	@Override
	public int invoke(LuaState L) {
		// This methods provides this plugin with a LuaState instance, providing access to the
		// Lua environment that called this plugin. Lua's require() has already been called
		// with one string argument, which this plugin can be retrieved by calling L.toString(1).
		// Use this LuaState instance to register this plugin to the Lua environment.
		NamedJavaFunction[] luaFunctions = new NamedJavaFunction[] {
				new init(),
				new clear_consent(),
				new display_consent(),
				new consent_given(),
				new all_consents_accepted(),
				new is_subject_to_gdpr(),
				new get_all_consentables(),
                new get_all_extra_vendors(),
				new get_firebase_consent(),
                new set_forced_mode(),
                new set_fullscreen_mode(),
                new set_debug_mode(),
		};
		// Register this plugin into Lua with the following functions.
		String libName = L.toString( 1 );
		// Builds a Lua table under the module name passed to require and leaves it on the stack as
		// the single return value.
		L.register(libName, luaFunctions);
		// Returning 1 indicates that the Lua require() function will return the above Lua library.
		return 1;
	}

	/**
	 * Called when this plugin is being loaded.
	 * @param runtime Reference to the CoronaRuntime object that has just been loaded/initialized.
	 *                Provides a LuaState object that allows the application to extend the Lua API.
	 */
	@Override
	public void onLoaded(CoronaRuntime runtime) {
		print_debug("onLoaded");
	}

	/**
	 * Called when this plugin is being started.
	 * @param runtime Reference to the CoronaRuntime object that has just been started.
	 */
	@Override
	public void onStarted(CoronaRuntime runtime) {
		print_debug("onStarted");
	}

	/**
	 * Called when this plugin is being suspended.
	 * @param runtime Reference to the CoronaRuntime object that is being suspended.
	 */
	@Override
	public void onSuspended(CoronaRuntime runtime) {
		print_debug("onSuspended");
	}

	/**
	 * Called when this plugin is being resumed.
	 * @param runtime Reference to the CoronaRuntime object that is being resumed.
	 */
	@Override
	public void onResumed(CoronaRuntime runtime) {
		print_debug("onResumed");
	}

	/**
	 * Called when this plugin is being exited.
	 * @param runtime Reference to the CoronaRuntime object that is being exited.
	 */
	@Override
	public void onExiting(CoronaRuntime runtime) {
		print_debug("onExiting");
		// Release the Lua listener reference.
		CoronaLua.deleteRef(runtime.getLuaState(), fListener);
		fListener = CoronaLua.REFNIL;
	}
	//endregion


	//**************************************************************************************
	private int fListener = CoronaLua.REFNIL;

	//**********************************************************************************************************************
	private void notify_about_init_success(boolean _success, String _info){
		// Does nothing beyond logging when no init listener was given, so init failures are then
		// visible only through init's false return value.
		print_debug("notify_about_init_success: " + _success + " (" + _info + ")");
		if (init_listener != null){
			init_listener.add_event_param("action", "init");
			init_listener.add_event_param("result",  _success ? "success" : "failed");
			init_listener.add_event_param("info",  _info);
			init_listener.dispatch();
		}
	}

	//**********************************************************************************************************************
	//**********************************************************************************************************************
	private class init implements NamedJavaFunction {
		@Override
		public String getName() {
			return "init";
		}

		@Override
		public int invoke(LuaState L) {
			print_debug("init");

			// Reads named fields from the table passed as the first Lua argument.
			lua_utils.lua_params params = new lua_utils.lua_params(L, 1);

			final String app_key = params.get_string("app_key");
			// A field left out keeps what set_fullscreen_mode or set_forced_mode stored.
			fullscreen_mode = params.get_boolean("fullscreen", fullscreen_mode);
			forced_mode = params.get_boolean("forced", forced_mode);

			// A missing "listener" field returns null and leaves any earlier listener in place.
			Integer fn_ref = params.get_function_ref("listener");
			if (fn_ref != null)
				init_listener = new lua_utils.lua_listener(fn_ref, "cmp_event");

			// Both early exits push false and also fire the listener, so a caller may use either
			// the return value or the event.
			if (CoronaEnvironment.getCoronaActivity() == null){
				print_debug("No activity");
				L.pushBoolean(false);
				notify_about_init_success(false, "No activity");
				return 1;
			}
			if (app_key.isEmpty()){
				print_debug("No app_key passed to init");
				L.pushBoolean(false);
				notify_about_init_success(false, "No app_key passed to init");
				return 1;
			}


			// Initialization is asynchronous: true is pushed below as soon as it starts, and the
			// real outcome arrives later through the listener with action "init".
			if (!AppConsentSDK.isSdkInitialized()) {
				print_debug("Init with app_key: " + app_key);
				print_debug("Init with fullscreen_mode: " + fullscreen_mode);
				print_debug("Init with forced_mode: " + forced_mode);

				initCmpModule(app_key);
			}
			else {
				print_debug("Already initialized");
				// Covers an SDK already started elsewhere or by an earlier init: the handle is
				// fetched directly, because the initialize callback that would set it does not run
				// again.
				if (app_consent == null){
					app_consent = AppConsentSDK.getInstance();
				}
				notify_about_init_success(true, "Already initialized");
			}
			// True means initialization was started or had already happened, not that consent was
			// obtained.
			L.pushBoolean(true);
			return 1;
		}
	}

	/**
	 * The configuration snapshots forced_mode and fullscreen_mode at this call; changing them
	 * afterwards does not reconfigure the running SDK.
	 */
	private void initCmpModule(String appId) {
		AppConsentSDK.initialize(
				appId,
				new ACConfiguration.Builder()
						.setForceApplyGDPR(forced_mode)
						.setFullScreenMode(fullscreen_mode)
						.build(),
				ac -> {
					// Assigned before anything else in the callback, because the notice listener
					// and all later Lua calls read app_consent.
					app_consent = ac;

					print_debug("AppConsentSDK.isLimitedTrackingEnabled: " + app_consent.isLimitedTrackingEnabled());
					print_debug("AppConsentSDK.getUserId: " + app_consent.getUserId());

					// Notice results are sent as global "cmp_event" runtime events with provider
					// "SFBX", not through init_listener, so they reach Lua even when init had no
					// listener.
					app_consent.setOnPresentNoticeListener(new OnPresentNoticeListener() {
						@Override
						public void presentConsentError(Throwable throwable) {
							print_debug("presentConsentError");
							Map<String, String> map = new HashMap<String, String>();
							map.put("provider", "SFBX");
							map.put("action", "present_notice");
							map.put("result", "failed");
							// consent_given is sent as the string "true" or "false", because the
							// event map holds only strings.
							map.put("consent_given", String.valueOf(app_consent.consentGiven()));
							if (throwable != null) {
								print_debug("presentConsentError: " + throwable.getMessage());
								map.put("error", throwable.getMessage());
							}
							// On failure only the events are sent; Firebase consent is left as it
							// was.
							BL_Events.sendRuntimeEvent("cmp_event", map);
						}

						@Override
						public void presentConsentGiven() {
							print_debug("presentConsentGiven");
							// Firebase consent is pushed before the event is sent, so Lua code
							// reacting to the event already sees the updated Firebase state.
							update_firebase_consent();

							Map<String, String> map = new HashMap<String, String>();
							map.put("provider", "SFBX");
							map.put("action", "present_notice");
							map.put("result", "success");
							map.put("consent_given", String.valueOf(app_consent.consentGiven()));
							BL_Events.sendRuntimeEvent("cmp_event", map);
						}
					});
					// Reports success only after the notice listener is attached, so a display
					// requested in response cannot miss its result.
					notify_about_init_success(true, "SDK initialized");
					// The SDK callback is a Kotlin function type, so the lambda must return Unit.
					return Unit.INSTANCE;
				}
		);
	}

	/**
	 * Runs only after a non-forced display call showed nothing; it asks the SDK whether the notice
	 * has changed since consent was stored.
	 */
	private void checkIfNoticeHasBeenUpdated() {
		app_consent.checkForUpdate(
				isUpdated -> {
					if (isUpdated) {
						print_debug("display updated consent notice");
						// Stored consent is cleared before the new non-forced display attempt, so
						// that attempt runs against a fresh state; its outcome arrives through the
						// notice listener.
						app_consent.clearConsent();
						tryToDisplayCMP();
					} else {
						print_debug("no need to display consent notice");

						// When nothing changed, Lua still gets one "check_update" event with
						// result "success", so each display_consent call without force ends in
						// some event.
						Map<String, String> map = new HashMap<String, String>();
						map.put("provider", "SFBX");
						map.put("action", "check_update");
						map.put("info", "No updated notice");
						map.put("result", "success");
						map.put("consent_given", String.valueOf(app_consent.consentGiven()));
						BL_Events.sendRuntimeEvent("cmp_event", map);
					}

					return Unit.INSTANCE;
				},
				throwable -> {
					// The throwable is not forwarded; Lua receives only a fixed error text and
					// result "failed".
					print_debug("An error has occurred while checking for updated notice");
					Map<String, String> map = new HashMap<String, String>();
					map.put("provider", "SFBX");
					map.put("action", "check_update");
					map.put("error", "error checking for updated notice");
					map.put("result", "failed");
					map.put("consent_given", String.valueOf(app_consent.consentGiven()));
					BL_Events.sendRuntimeEvent("cmp_event", map);
					return Unit.INSTANCE;
				}
		);
	}

	/**
	 * False asks for a non-forced display; compare display_consent, which passes true when forced.
	 * The Boolean result is unboxed by the caller.
	 */
	private Boolean tryToDisplayCMP() {
		return app_consent.tryToDisplayNotice(false);
	}

	private void tryToDisplayCmpAndCheckUpdateIfNeeded() {
		// Example: consent was stored earlier, so nothing is shown and false comes back; the
		// update check then runs and sends either a "check_update" event or a new notice.
		boolean displayed = tryToDisplayCMP();//if not displayed -> check update
		if (!displayed)
			checkIfNoticeHasBeenUpdated();
	}

	//**********************************************************************************************************************
	private class display_consent implements NamedJavaFunction {
		@Override
		public String getName() {
			return "display_consent";
		}

		@Override
		public int invoke(LuaState L) {
			int i = 1;
			// The first argument is optional and defaults to false, so display_consent() takes the
			// path that checks for an update.
			boolean force = L.checkBoolean(i, false);
			if (!AppConsentSDK.isSdkInitialized()) {
				print_debug("SDK not initialized");
			}
			else {
				if (app_consent != null) {
					// The forced path skips the update check; its result arrives only through the
					// notice listener events.
					if (force) {//display compulsory / force
						print_debug("force showing consent popup");
						app_consent.tryToDisplayNotice(true);
					} else {
						print_debug("check if showing consent popup is needed");
						tryToDisplayCmpAndCheckUpdateIfNeeded();
					}
				}
				else
					print_debug("app_consent not initialized");
			}
			// Returns no values: every outcome reaches Lua as a "cmp_event" event or not at all.
			return 0;
		}
	}

	//**********************************************************************************************************************
	private class clear_consent implements NamedJavaFunction {
		@Override
		public String getName() {
			return "clear_consent";
		}

		@Override
		public int invoke(LuaState L) {
			print_debug("clear_consent");
			if (!AppConsentSDK.isSdkInitialized()) {
				print_debug("SDK not initialized");
			}
			else{
				if (app_consent != null) {
					print_debug("clear consent locally");
					// Clears only what the SDK stores; Firebase consent set earlier by
					// update_firebase_consent is left unchanged.
					app_consent.clearConsent();
				}
				else
					print_debug("app_consent not initialized");
			}
			return 0;
		}
	}

	//**********************************************************************************************************************
	private class consent_given implements NamedJavaFunction {
		@Override
		public String getName() {
			return "consent_given";
		}

		@Override
		public int invoke(LuaState L) {
			boolean cmp_consent_given = false;
			if (!AppConsentSDK.isSdkInitialized()) {
				print_debug("SDK not initialized");
			}
			else{
				if (app_consent != null) {
					// Returns false before initialization finishes, so Lua cannot tell "not given"
					// apart from "not ready" using this call alone.
					cmp_consent_given = app_consent.consentGiven();
				}
				else
					print_debug("app_consent not initialized");
			}


			print_debug("consent_given: " + cmp_consent_given);
			L.pushBoolean(cmp_consent_given);
			return 1;
		}
	}

	//**********************************************************************************************************************
	private class all_consents_accepted implements NamedJavaFunction {
		@Override
		public String getName() {
			return "all_consents_accepted";
		}

		@Override
		public int invoke(LuaState L) {
			boolean all_given = false;
			if (!AppConsentSDK.isSdkInitialized()) {
				print_debug("SDK not initialized");
			}
			else {
				if (app_consent != null) {
					// Comparing against Boolean.TRUE treats a null result the same as false.
					all_given = Boolean.TRUE.equals(app_consent.isAllConsentablesAllowed());
				}
				else
					print_debug("app_consent not initialized");
			}

			print_debug("all_consents_accepted: " + all_given);
			L.pushBoolean(all_given);
			return 1;
		}
	}

	//**********************************************************************************************************************
	private class is_subject_to_gdpr implements NamedJavaFunction {
		@Override
		public String getName() {
			return "is_subject_to_gdpr";
		}

		@Override
		public int invoke(LuaState L) {
			boolean value = false;
			if (!AppConsentSDK.isSdkInitialized()) {
				print_debug("SDK not initialized");
			}
			else {
				if (app_consent != null) {
					// Defaults to false when the SDK or handle is not ready.
					value = app_consent.isSubjectToGDPR();
				}
				else
					print_debug("app_consent not initialized");
			}

			print_debug("is_subject_to_gdpr: " + value);
			L.pushBoolean(value);
			return 1;
		}
	}

	//**********************************************************************************************************************
	private class get_all_consentables implements NamedJavaFunction {
		@Override
		public String getName() {
			return "get_all_consentables";
		}

		@Override
		public int invoke(LuaState L) {
			print_debug("get_all_consentables()");

			// Always pushed, even if empty, so Lua receives a table on every path and never nil.
			Hashtable<Object, Object> vendors = new Hashtable<Object, Object>();
			if (!AppConsentSDK.isSdkInitialized()) {
				print_debug("SDK not initialized");
			}
			else {
				if (app_consent != null) {

					try {
						// Each of the five statuses is queried separately, and each entry records
						// which query returned it.
						ACConsentStatus[] consent_statuses = {
								ACConsentStatus.ALLOWED,
								ACConsentStatus.DISALLOWED,
								ACConsentStatus.MIXED,
								ACConsentStatus.PENDING,
								ACConsentStatus.UNDEFINED,
						};

						for (ACConsentStatus consent_status : consent_statuses) {
							print_debug("get_all_consentables for status: " + consent_status);

							for (ACExportConsentable vendor : app_consent.getAllConsentables(consent_status)) {
								Hashtable<Object, Object> vendor_desc = new Hashtable<Object, Object>();
								// Missing IDs become 0 and "" so that every entry has the same
								// keys in Lua.
								vendor_desc.put("iabId", vendor.getIabId() != null ? vendor.getIabId().intValue() : 0);
								vendor_desc.put("extraId", vendor.getExtraId() != null ? vendor.getExtraId() : "");
								vendor_desc.put("type", vendor.getType().toString());
								vendor_desc.put("status", vendor.getStatus().toString());
								vendor_desc.put("_status", consent_status.toString());

								// Keys run 1, 2, 3 in insertion order, so Lua sees a sequence.
								// Example: two ALLOWED vendors and one DISALLOWED vendor get keys
								// 1 and 2, then 3.
								vendors.put(vendors.size() + 1, vendor_desc);
							}
						}
					}
					catch (Exception e) {
						// An exception stops the loops, and the entries gathered so far are still
						// returned.
						e.printStackTrace();
					}
				}
				else
					print_debug("app_consent not initialized");
			}

			CoronaLua.pushHashtable( L, vendors );
			return 1;
		}
	}

	//**********************************************************************************************************************
	private class get_all_extra_vendors implements NamedJavaFunction {
		@Override
		public String getName() {
			return "get_all_extra_vendors";
		}

		@Override
		public int invoke(LuaState L) {
			print_debug("get_all_extra_vendors()");

			Hashtable<Object, Object> vendors = new Hashtable<Object, Object>();
			if (!AppConsentSDK.isSdkInitialized()) {
				print_debug("SDK not initialized");
			}
			else {
				if (app_consent != null) {
					try {
						ACConsentStatus[] consent_statuses = {
								ACConsentStatus.ALLOWED,
								ACConsentStatus.DISALLOWED,
								ACConsentStatus.MIXED,
								ACConsentStatus.PENDING,
								ACConsentStatus.UNDEFINED,
						};

						for (ACConsentStatus consent_status : consent_statuses) {
							print_debug("get_all_extra_vendors for status: " + consent_status);

							// Vendor IDs are the table keys, so an ID reported under several
							// statuses keeps the value from the last status queried, with
							// UNDEFINED queried last.
							Map<String, Boolean> _vendors = app_consent.getAllExtraVendors(consent_status);

							for (Map.Entry<String, Boolean> entry : _vendors.entrySet())
								vendors.put(entry.getKey(), entry.getValue().toString());
						}
					}
					catch (Exception e) {
						// As with consentables, a failure returns whatever was collected before
						// it.
						e.printStackTrace();
					}
				}
				else
					print_debug("app_consent not initialized");
			}

			CoronaLua.pushHashtable(L, vendors);
			return 1;
		}
	}

	//**********************************************************************************************************************
	//**********************************************************************************************************************
	private void update_firebase_consent() {
		// calling function if FirebaseAnalytics-plugin project is not imported will cause className not found error
		try{
			// Looked up by name first, so a build without Firebase fails here with a checked
			// exception that is caught below, before any other Firebase use.
			@SuppressWarnings("unused")
			Class<?> firebase_exists = Class.forName("com.google.firebase.analytics.FirebaseAnalytics");

			FirebaseAnalytics.ConsentStatus consentGranted = FirebaseAnalytics.ConsentStatus.GRANTED;
			FirebaseAnalytics.ConsentStatus consentDenied = FirebaseAnalytics.ConsentStatus.DENIED;

			// Each of the four GCM flags maps one-to-one onto a Firebase consent type, as GRANTED
			// or DENIED.
			GCMStatus gcmStatus = app_consent.getGCMConsentStatus();
			print_debug(String.valueOf(gcmStatus));

			// An EnumMap keyed by consent type holds exactly the four entries set below.
			Map<FirebaseAnalytics.ConsentType, FirebaseAnalytics.ConsentStatus> map = new EnumMap<>(FirebaseAnalytics.ConsentType.class);
			map.put(FirebaseAnalytics.ConsentType.ANALYTICS_STORAGE, gcmStatus.isAnalyticsStorageGranted() ? consentGranted : consentDenied);
			map.put(FirebaseAnalytics.ConsentType.AD_STORAGE, gcmStatus.isAdStorageGranted() ? consentGranted : consentDenied);
			map.put(FirebaseAnalytics.ConsentType.AD_USER_DATA, gcmStatus.isAdUserDataGranted() ? consentGranted : consentDenied);
			map.put(FirebaseAnalytics.ConsentType.AD_PERSONALIZATION, gcmStatus.isAdPersonalizationGranted() ? consentGranted : consentDenied);

			print_debug("update_firebase_consent: " + String.valueOf(map));

			// Uses the application context, so it does not depend on the current activity.
			FirebaseAnalytics fa = FirebaseAnalytics.getInstance(CoronaEnvironment.getApplicationContext());
			fa.setConsent(map);
		}
		catch (ClassNotFoundException e){
			// Without Firebase this step is skipped and only logged; the caller still sends its
			// success event.
			print_debug("ERROR: Firebase not loaded");
		}
		catch (Exception e){
			e.printStackTrace();
		}
	}

	//**********************************************************************************************************************
	private class get_firebase_consent implements NamedJavaFunction {
		@Override
		public String getName() {
			return "get_firebase_consent";
		}

		@Override
		public int invoke(LuaState L) {
			print_debug("get_firebase_consent()");

			// Stays empty when the SDK, the handle or Firebase is missing, so Lua sees an empty
			// table in each of those cases.
			Hashtable<Object, Object> consent = new Hashtable<Object, Object>();
			if (!AppConsentSDK.isSdkInitialized()) {
				print_debug("SDK not initialized");
			}
			else {
				if (app_consent != null) {
					// calling function if FirebaseAnalytics-plugin project is not imported will cause className not found error
					try{
						@SuppressWarnings("unused")
						Class<?> firebase_exists = Class.forName("com.google.firebase.analytics.FirebaseAnalytics");

						GCMStatus gcmStatus = app_consent.getGCMConsentStatus();
						print_debug(String.valueOf(gcmStatus));

						// Keys are the Firebase enum names as strings and values are plain
						// booleans; no Firebase state is read or changed here.
						consent.put(FirebaseAnalytics.ConsentType.ANALYTICS_STORAGE.toString(), gcmStatus.isAnalyticsStorageGranted());
						consent.put(FirebaseAnalytics.ConsentType.AD_STORAGE.toString(), gcmStatus.isAdStorageGranted());
						consent.put(FirebaseAnalytics.ConsentType.AD_USER_DATA.toString(), gcmStatus.isAdUserDataGranted());
						consent.put(FirebaseAnalytics.ConsentType.AD_PERSONALIZATION.toString(), gcmStatus.isAdPersonalizationGranted());

						print_debug(String.valueOf(consent));
					}
					catch (ClassNotFoundException e){
						print_debug("ERROR: Firebase not loaded");
					}
					catch (Exception e){
						e.printStackTrace();
					}
				}
				else
					print_debug("app_consent not initialized");
			}

			CoronaLua.pushHashtable( L, consent );
			return 1;
		}
	}

	//**********************************************************************************************************************
	private class set_forced_mode implements NamedJavaFunction {
		@Override
		public String getName() {
			return "set_forced_mode";
		}

		@Override
		public int invoke(LuaState L) {
			// An omitted argument sets false rather than leaving the flag as it was.
			boolean state = L.checkBoolean(1, false);
			forced_mode = state;
			return 0;
		}
	}
	//**********************************************************************************************************************
	private class set_fullscreen_mode implements NamedJavaFunction {
		@Override
		public String getName() {
			return "set_fullscreen_mode";
		}

		@Override
		public int invoke(LuaState L) {
			// Like set_forced_mode, this only affects a later init that starts the SDK, unless the
			// table passed to init overrides it.
			boolean enable = L.checkBoolean(1, false);
			fullscreen_mode = enable;
			return 0;
		}
	}
	//**********************************************************************************************************************
	private class set_debug_mode implements NamedJavaFunction {
		@Override
		public String getName() {
			return "set_debug_mode";
		}

		@Override
		public int invoke(LuaState L) {
			// Takes effect at once for all later print_debug calls, including those made inside
			// SDK callbacks.
			boolean mode = L.checkBoolean(1, false);
			debug_mode = mode;
			return 0;
		}
	}
	//**********************************************************************************************************************
}
