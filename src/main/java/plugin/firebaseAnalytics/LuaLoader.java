/*
 * Exposes Firebase Analytics, Crashlytics, Remote Config and Installations to Lua as a Corona
 * plugin library. The loader's invoke registers every nested NamedJavaFunction under the library
 * name Lua passes in; each one reads its arguments from the Lua stack, calls the Firebase SDK and
 * pushes any results back. The instance fields are shared state. debug_mode turns logging on and
 * shortens the remote config fetch interval. The two Firebase handles are created lazily by init
 * and init_remote_config, and most other functions depend on them being set first. Asynchronous
 * remote config and installation calls report completion later, through a FirebaseEvent runtime
 * event and an optional Lua callback that is run back on the Lua thread.
 */
package plugin.firebaseAnalytics;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import com.ansca.corona.CoronaActivity;
import com.ansca.corona.CoronaEnvironment;
import com.ansca.corona.CoronaLua;
import com.ansca.corona.CoronaRuntime;
import com.ansca.corona.CoronaRuntimeListener;
import com.ansca.corona.CoronaRuntimeTask;
import com.ansca.corona.CoronaRuntimeTaskDispatcher;
import com.bubadu.utils.BL_Events;
import com.bubadu.utils.lua_utils;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.firebase.installations.FirebaseInstallations;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigInfo;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings;
import com.naef.jnlua.JavaFunction;
import com.naef.jnlua.LuaState;
import com.naef.jnlua.LuaType;
import com.naef.jnlua.NamedJavaFunction;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * Acts as the module loader that Lua calls once, and as a runtime listener registered in the
 * constructor so it gets lifecycle callbacks.
 */
public class LuaLoader implements JavaFunction, CoronaRuntimeListener
{
	private static final String TAG = "plugin.firebase";
	private static final String version = "1.13";
	private static final String TAG_VER = "plugin.firebase " + version;
	/**
	 * Starts false and changes only through SetDebugMode. It gates all print_debug output, the
	 * Bundle dump, testForcedCrash and the 5 second fetch interval applied in init_remote_config.
	 */
	private boolean debug_mode = false;
	/**
	 * Stays null until Lua calls init and is never cleared afterwards. LogEvent, LogEvent_typed,
	 * LogScreen and SetUserProperties dereference it without a check, so init must run before
	 * them.
	 */
	private FirebaseAnalytics mFirebaseAnalytics;
	/**
	 * Stays null until init_remote_config runs. Every remote config function checks it and answers
	 * false or nothing while it is null.
	 */
	private FirebaseRemoteConfig mFirebaseRemoteConfig;


	private int fListener = CoronaLua.REFNIL;

	/**
	 * Creates a new Lua interface to this plugin.
	 */
	public LuaLoader()
	{
		// Set up this plugin to listen for Corona runtime events to be received by methods
		// onLoaded(), onStarted(), onSuspended(), onResumed(), and onExiting().
		CoronaEnvironment.addRuntimeListener(this);
	}

	/**
	 * Writes to the Android debug log, prefixed with the tag and version, only while debug_mode is
	 * on. With it off, the message string is still built by the caller but then dropped.
	 */
	private void print_debug(String txt) {
		if(debug_mode){
			Log.d(TAG, TAG_VER + ": "+txt);
		}
	}

	/**
	 * Returns null whenever debug_mode is off, so the print_debug(bundle2string(...)) call in
	 * LogEvent_typed walks the Bundle only in debug mode. For example, a Bundle holding score=12
	 * (a long) renders as "Bundle {\n score => 12;\n}".
	 */
	private String bundle2string(Bundle bundle){
		if(!debug_mode){
			return null;
		}
		if(bundle == null){
			return null;
		}
		String string = "Bundle {\n";
		for (String key : bundle.keySet()) {
			string += " " + key + " => " + bundle.get(key) + ";\n";
		}

		string += "}";
		return string;
	}

	/**
	 * Logs one line per entry by calling toString on each value. The only caller passes String,
	 * Boolean or Double values built from Lua, so no value is null.
	 */
	private void print_map(Map<String, Object> map){
	if(debug_mode && map != null){
			Iterator it = map.entrySet().iterator();
			while (it.hasNext()) {
				Map.Entry pair = (Map.Entry)it.next();

				print_debug( (String) pair.getKey() + ": " + pair.getValue().toString() );
			}
		}
	}

	@Override
	public int invoke(LuaState L) {
		// Only the functions listed here can be reached from Lua. A new NamedJavaFunction class
		// must be added to this array, and its getName string becomes the Lua field name.
		NamedJavaFunction[] luaFunctions = new NamedJavaFunction[] {
				new init(),
				new LogEvent(),
				new SetUserProperties(),
				new LogScreen(),
				new LogError(),
				new SetDebugMode(),
				new testForcedCrash(),
				new LogEvent_typed(),
				new SetMessage(),
				new SetKeyValue(),
				new init_remote_config(),
				new fetch_remote_config(),
				new remote_config_fetch_only(),
				new set_remote_config_cache_expiration(),
				new get_remote_config_value(),
				new set_remote_config_defaults(),
				new activate_last_fetched_remote_config(),
				new get_firebase_installation_id(),
				new get_firebase_installation_auth_token(),
		};
		// Corona passes the library name as the first argument to the loader. register creates the
		// library table under that name and leaves it on the stack, and returning 1 hands that
		// table back to the caller of require.
		String libName = L.toString(1);
		L.register(libName, luaFunctions);
		return 1;
	}


	/**
	 * These lifecycle hooks are intentionally empty; they exist only because CoronaRuntimeListener
	 * requires them.
	 */
	@Override
	public void onLoaded(CoronaRuntime runtime) {}

	@Override
	public void onStarted(CoronaRuntime runtime) {}

	@Override
	public void onSuspended(CoronaRuntime runtime) {}

	@Override
	public void onResumed(CoronaRuntime runtime) {}

	@Override
	public void onExiting(CoronaRuntime runtime) {
		CoronaLua.deleteRef(runtime.getLuaState(), fListener);
		fListener = CoronaLua.REFNIL;
	}

	/**
	 * Initialiser is mandatory for all other methods to work
	 */
	private class init implements NamedJavaFunction {

		@Override
		public String getName() {
			return "init";
		}

		/**
		 * Builds the analytics handle from the application context the first time it runs; later
		 * calls only log a message. It always pushes true, so the result does not tell whether
		 * this call did the initialising.
		 */
		@Override
		public int invoke(LuaState L) {
			print_debug("init plugin.firebaseAnalytics v: " + version);
			if(mFirebaseAnalytics == null) {
				print_debug("initialise Firebase analytics");
				Context context = CoronaEnvironment.getApplicationContext();

				mFirebaseAnalytics = FirebaseAnalytics.getInstance(context);
			} else {
				print_debug("Firebase analytics already initialised");
			}

			L.pushBoolean(true);
			return 1;
		}
	}

	/**
	 * Initialiser is mandatory for the remote config methods to work
	 */
	private class init_remote_config implements NamedJavaFunction {

		@Override
		public String getName() {
			return "init_remote_config";
		}

		/**
		 * Optional argument 1 is a fetch timeout in seconds, defaulting to 0. The arguments matter
		 * only on the first call, because once the handle exists the settings are never
		 * re-applied.
		 */
		@Override
		public int invoke(LuaState L) {
			if(mFirebaseRemoteConfig == null) {
				print_debug("init Firebase remote config");

				// Any value of 0 or below leaves the SDK's default timeout in place.
				long fetch_timeout = L.checkInteger(1,0);
				FirebaseRemoteConfigSettings.Builder configSettings = null;

				mFirebaseRemoteConfig = FirebaseRemoteConfig.getInstance();

				// The settings builder is created only when there is something to override.
				// init_remote_config(30) with debug mode on gives a 30 second timeout and a 5
				// second minimum fetch interval. init_remote_config() with debug mode off applies
				// no settings at all.
				if(fetch_timeout > 0){
					configSettings = new FirebaseRemoteConfigSettings.Builder();
					print_debug("Setting fetch timeout to: " + fetch_timeout + " seconds");
					configSettings.setFetchTimeoutInSeconds(fetch_timeout);
				} else {
					print_debug("Fetch timeout not set, keeping default (60 seconds)");
				}

				// Debug mode must already be on when this runs. Turning it on later with
				// SetDebugMode does not shorten the fetch interval.
				if(debug_mode){
					print_debug("Setting developer mode");
					if(configSettings == null){
						configSettings = new FirebaseRemoteConfigSettings.Builder();
					}
					configSettings.setMinimumFetchIntervalInSeconds(5);
				}

				if(configSettings != null){
					print_debug("Apply config settings");
					// The settings are applied asynchronously and the function does not wait for
					// them, so true only means they were queued.
					mFirebaseRemoteConfig.setConfigSettingsAsync(configSettings.build());
				} else {
					print_debug("Using default config settings");
				}
			} else {
				print_debug("Firebase remote config already initialised");
			}

			L.pushBoolean(true);
			return 1;
		}
	}

	/*
		Remote config defaults taken from a Lua table of string keys
	*/
	private class set_remote_config_defaults implements NamedJavaFunction {

		@Override
		public String getName() {
			return "set_remote_config_defaults";
		}

		/**
		 * Expects a Lua table with string keys as argument 1. A missing table or a failed read is
		 * caught and answered with false; a remote config handle that is still null also gives
		 * false.
		 */
		@Override
		public int invoke(LuaState L) {
			print_debug("set_default_remote_config");

			if(mFirebaseRemoteConfig != null) {
				try {
					HashMap<String, Object> firebaseDefaults = new HashMap<>();

					L.checkType(1, LuaType.TABLE);
					print_debug("default_remote_config:");
					// The table is walked with pushNil/next. Each pop(1) at the end of the loop
					// removes the value but leaves the key, which next needs to find the following
					// entry.
					L.pushNil();
					while (L.next(1)) {
						if (L.type(-2).equals(LuaType.STRING)) {
							String param_name = L.toString(-2);
							// Only string, boolean and number values are kept, and numbers are
							// stored as Double. Other value types fall through the switch and are
							// dropped without a message. For example, {music=true, coins=10, x={}}
							// becomes music=true and coins=10.0.
							switch (L.type(-1)) {
								case STRING:
									firebaseDefaults.put(param_name, L.toString(-1));
									break;
								case BOOLEAN:
									firebaseDefaults.put(param_name, L.toBoolean(-1));
									break;
								case NUMBER:
									firebaseDefaults.put(param_name, L.toNumber(-1));
									break;
							}
						} else {
							print_debug("non string parameter name specified, skipping entry");
						}
						L.pop(1);
					}

					print_map(firebaseDefaults);
					// The defaults are applied asynchronously, so the true pushed next means they
					// were queued, not stored.
					mFirebaseRemoteConfig.setDefaultsAsync(firebaseDefaults);
					L.pushBoolean(true);
				}catch (Exception ex){
					// A bad argument or a failed table read answers false.
					ex.printStackTrace();
					L.pushBoolean(false);
				}
			} else {
				print_debug("firebase remote config not initialized");
				L.pushBoolean(false);
			}
			return 1;
		}
	}

	private class set_remote_config_cache_expiration implements NamedJavaFunction {

		@Override
		public String getName() {
			return "set_remote_config_cache_expiration";
		}

		@Override
		public int invoke(LuaState L) {
			print_debug("set_remote_config_cache_expiration() not implemented");

			return 0;
		}
	}

	private class get_remote_config_value implements NamedJavaFunction {

		@Override
		public String getName() {
			return "get_remote_config_value";
		}

		/**
		 * Argument 1 is the key and argument 2 names the type: "boolean", "integer" and "double"
		 * are recognised, and any other text, or no argument, reads the value as a string. The
		 * function returns one value on success. It returns nothing, which Lua sees as nil, for an
		 * empty key, an uninitialised handle or an exception.
		 */
		@Override
		public int invoke(LuaState L) {
			if(mFirebaseRemoteConfig != null){
				try{
					String config_key = L.checkString(1,"");
					String config_type = L.checkString(2,"string");

					if(!config_key.equals("")){
						print_debug( "Get remote config for: " + config_key );

						String result_str = null;

						switch (config_type) {
							case "boolean":
								boolean config_bool_val = mFirebaseRemoteConfig.getBoolean(config_key);
								Boolean obj = (Boolean)config_bool_val;
								result_str = obj.toString(config_bool_val);
								L.pushBoolean(config_bool_val);
								break;
							case "integer":
								// The long is pushed as a Lua number, which is a double. For
								// example, a stored 7 arrives in Lua as 7 and logs as "7".
								long config_int_val = mFirebaseRemoteConfig.getLong(config_key);
								result_str = Long.toString(config_int_val);
								L.pushNumber((double)config_int_val);
								break;
							case "double":
								double config_double_val = mFirebaseRemoteConfig.getDouble(config_key);
								result_str = Double.toString(config_double_val);
								L.pushNumber(config_double_val);
								break;
							default:
								result_str = mFirebaseRemoteConfig.getString(config_key);
								L.pushString(result_str);
								break;
						}

						print_debug( "remote config for: " + config_key + " = " + result_str );
						return 1;
					} else {
						print_debug( "missing config_key");
					}
				}catch (Exception ex){
					ex.printStackTrace();
				}
			} else {
				print_debug("firebase remote config not initialized");
			}

			return 0;
		}
	}

	private class activate_last_fetched_remote_config implements NamedJavaFunction {

		@Override
		public String getName() {
			return "activate_last_fetched_remote_config";
		}

		/**
		 * Returns false at once when there is no Corona activity or no remote config handle.
		 * Otherwise it starts activation and returns true right away, so true means the request
		 * was started, not that it succeeded. The outcome arrives later through the event and the
		 * optional callback.
		 */
		@Override
		public int invoke(LuaState L) {
			print_debug("activate_last_fetched_remote_config");
			CoronaActivity activity = CoronaEnvironment.getCoronaActivity();
			if( activity == null ) {
				L.pushBoolean(false);
				return 1;
			}

			if(mFirebaseRemoteConfig != null) {
				CoronaRuntimeTaskDispatcher dispatcher = null;
				int listener = 0;

				try {
					// An optional callback is taken from argument 1. Any other type is logged and
					// ignored, and the call then reports only through the runtime event.
					if ( L.getTop() > 0 ) {
						LuaType param_type = L.type(1);
						if (param_type.equals(LuaType.FUNCTION)) {
							L.pushValue(1);
							// ref pops the copy pushed just above and keeps the function alive in
							// the registry until the callback task releases it. The dispatcher is
							// created on this Lua thread so the completion handler can later queue
							// work back onto it.
							listener = L.ref(LuaState.REGISTRYINDEX);
							dispatcher = new CoronaRuntimeTaskDispatcher(L);
						} else {
							print_debug("no callback function provided (wrong type): " + param_type.displayText());
						}
					} else {
						print_debug("no callback function provided");
					}
				} catch (Exception ex) {
					ex.printStackTrace();
					// Returns no values, rather than a boolean, when reading the callback argument
					// fails.
					return 0;
				}

				// Final copies are needed so the anonymous listener can capture them. When no
				// function was given, listener stays 0 and fdispatcher is null, so the reference
				// is never used.
				final CoronaRuntimeTaskDispatcher fdispatcher = dispatcher;
				final int flistener = listener;

				try{
					mFirebaseRemoteConfig.activate()
							.addOnCompleteListener(activity, new OnCompleteListener<Boolean>() {
								@Override
								public void onComplete(Task<Boolean> task) {
									String status = "failed";
									if (task.isSuccessful()) {
										print_debug( "activate_last_fetched_remote_config success" );
										// The result is true when newly fetched values were made
										// active, and false when the active values were already
										// current. Both cases report "success".
										boolean updated = task.getResult();
										if (updated) {
											print_debug( "Config params activated" );
										} else {
											print_debug( "Config params already activated" );
										}
										status = "success";
									} else {
										print_debug( "activate_last_fetched_remote_config failed" );
									}

									// The runtime event is sent whether or not a Lua callback
									// exists, carrying service, action and status (success or
									// failed).
									Map<String, String> params= new HashMap<String, String>();
									params.put("service", "remote_config");
									params.put("action", "activate");
									params.put("status", status);
									BL_Events.sendRuntimeEvent("FirebaseEvent", params);

									if (fdispatcher != null) {
										final String success = status;
										CoronaRuntimeTask task1 = new CoronaRuntimeTask() {
											@Override
											public void executeUsing( CoronaRuntime runtime ) {
												try{
													// Uses the runtime's own LuaState rather than the L
													// captured from the original call, because this task
													// runs later on the Lua thread.
													LuaState L = runtime.getLuaState();

													// rawGet pushes the stored function, and unref frees
													// the registry slot before the call. Each callback
													// therefore runs at most once, and the slot is
													// released even if the call throws. call(1, 0)
													// passes the status string and discards any results.
													L.rawGet( LuaState.REGISTRYINDEX, flistener );
													L.unref( LuaState.REGISTRYINDEX, flistener );

													L.pushString(success);
													L.call( 1, 0 );
												} catch ( Exception ex ) {
													ex.printStackTrace();
												}
											}
										};

										fdispatcher.send( task1 );
									} else {
										print_debug("no callback function");
									}
								}
							});
				}catch (Exception ex){
					ex.printStackTrace();
				}
				L.pushBoolean(true);

			} else {
				print_debug("firebase remote config not initialized");
				L.pushBoolean(false);
			}
			return 1;
		}
	}

	private class remote_config_fetch_only implements NamedJavaFunction {

		@Override
		public String getName() {
			return "remote_config_fetch_only";
		}

		/**
		 * Same flow as activate_last_fetched_remote_config, but it only downloads values with
		 * fetch(). The downloaded values stay inactive until activate_last_fetched_remote_config
		 * runs. The event action is "fetch_only".
		 */
		@Override
		public int invoke(LuaState L) {
			print_debug("remote_config_fetch_only");
			CoronaActivity activity = CoronaEnvironment.getCoronaActivity();
			if( activity == null ) {
				L.pushBoolean(false);
				return 1;
			}
			if(mFirebaseRemoteConfig != null) {
				CoronaRuntimeTaskDispatcher dispatcher = null;
				int listener = 0;

				try {
					// In debug mode, logs the last fetch time, the last fetch status, the timeout
					// and the minimum fetch interval before the request is made. This helps to see
					// whether a fetch falls inside the interval set by init_remote_config.
					if(debug_mode) {
						FirebaseRemoteConfigInfo remoteConfigInfo = mFirebaseRemoteConfig.getInfo();
						print_debug("Config info:");
						print_debug("last fetch time (ms): " + remoteConfigInfo.getFetchTimeMillis());
						print_debug("last fetch status:    " + remoteConfigInfo.getLastFetchStatus());
						print_debug("Config settings:");
						print_debug("fetch timeout (s):    " + remoteConfigInfo.getConfigSettings().getFetchTimeoutInSeconds());
						print_debug("fetch interval (s):   " + remoteConfigInfo.getConfigSettings().getMinimumFetchIntervalInSeconds());
					}

					if (L.getTop() > 0) {
						LuaType param_type = L.type(1);
						if (param_type.equals(LuaType.FUNCTION)) {
							L.pushValue(1);
							listener = L.ref(LuaState.REGISTRYINDEX);
							dispatcher = new CoronaRuntimeTaskDispatcher(L);
						} else {
							print_debug("no callback function provided (wrong type): " + param_type.displayText());
						}
					} else {
						print_debug("no callback function provided");
					}
				} catch (Exception ex) {
					ex.printStackTrace();
					return 0;
				}

				final CoronaRuntimeTaskDispatcher fdispatcher = dispatcher;
				final int flistener = listener;

				try{
					// Task<Void> carries no result, so the status reflects only whether the fetch
					// completed successfully.
					mFirebaseRemoteConfig.fetch()
							.addOnCompleteListener(activity, new OnCompleteListener<Void>() {
								@Override
								public void onComplete(Task<Void> task) {
									String status = "failed";
									if (task.isSuccessful()) {
										print_debug( "remote_config_fetch_only success" );
										status = "success";
									}
									else{
										print_debug( "remote_config_fetch_only failed" );
									}
									Map<String, String> params= new HashMap<String, String>();
									params.put("service", "remote_config");
									params.put("action", "fetch_only");
									params.put("status", status);
									BL_Events.sendRuntimeEvent("FirebaseEvent", params);

									if (fdispatcher != null) {
										final String success = status;
										CoronaRuntimeTask task1 = new CoronaRuntimeTask() {
											@Override
											public void executeUsing( CoronaRuntime runtime ) {
												try{
													LuaState L = runtime.getLuaState();

													L.rawGet( LuaState.REGISTRYINDEX, flistener );
													L.unref( LuaState.REGISTRYINDEX, flistener );

													L.pushString(success);
													L.call( 1, 0 );
												} catch ( Exception ex ) {
													ex.printStackTrace();
												}
											}
										};

										fdispatcher.send( task1 );
									} else {
										print_debug("no callback function");
									}
								}
							});
				}catch (Exception ex){
					ex.printStackTrace();
				}
				L.pushBoolean(true);

			} else {
				print_debug("firebase remote config not initialized");
				L.pushBoolean(false);
			}
			return 1;
		}
	}

	private class fetch_remote_config implements NamedJavaFunction {
		@Override
		public String getName() {
			return "fetch_remote_config";
		}

		/**
		 * Fetches and activates in one step through fetchAndActivate, reporting with the event
		 * action "fetch". The Boolean result only tells whether new values became active, and is
		 * logged but does not change the status.
		 */
		@Override
		public int invoke(LuaState L) {
			print_debug("fetch_remote_config");
			CoronaActivity activity = CoronaEnvironment.getCoronaActivity();
			if( activity == null ) {
				L.pushBoolean(false);
				return 1;
			}
			if(mFirebaseRemoteConfig != null) {
				CoronaRuntimeTaskDispatcher dispatcher = null;
				int listener = 0;

				try {
					if(debug_mode) {
						FirebaseRemoteConfigInfo remoteConfigInfo = mFirebaseRemoteConfig.getInfo();
						print_debug("Config info:");
						print_debug("last fetch time (ms): " + remoteConfigInfo.getFetchTimeMillis());
						print_debug("last fetch status:    " + remoteConfigInfo.getLastFetchStatus());
						print_debug("Config settings:");
						print_debug("fetch timeout (s):    " + remoteConfigInfo.getConfigSettings().getFetchTimeoutInSeconds());
						print_debug("fetch interval (s):   " + remoteConfigInfo.getConfigSettings().getMinimumFetchIntervalInSeconds());
					}

					if (L.getTop() > 0) {
						LuaType param_type = L.type(1);
						if (param_type.equals(LuaType.FUNCTION)) {
							L.pushValue(1);
							listener = L.ref(LuaState.REGISTRYINDEX);
							dispatcher = new CoronaRuntimeTaskDispatcher(L);
						} else {
							print_debug("no callback function provided (wrong type): " + param_type.displayText());
						}
					} else {
						print_debug("no callback function provided");
					}
				} catch (Exception ex) {
					ex.printStackTrace();
					return 0;
				}

				final CoronaRuntimeTaskDispatcher fdispatcher = dispatcher;
				final int flistener = listener;

				try{
					mFirebaseRemoteConfig.fetchAndActivate()
							.addOnCompleteListener(activity, new OnCompleteListener<Boolean>() {
								@Override
								public void onComplete(Task<Boolean> task) {
									// Status is "success" whenever the task succeeds, even if no
									// parameter changed.
									String status = "failed";
									if (task.isSuccessful()) {
										print_debug( "get_remote_config success" );
										boolean updated = task.getResult();
										print_debug( "Config params updated: " + updated );
										status = "success";
									}
									else{
										print_debug( "get_remote_config failed" );
									}
									Map<String, String> params= new HashMap<String, String>();
									params.put("service", "remote_config");
									params.put("action", "fetch");
									params.put("status", status);
									BL_Events.sendRuntimeEvent("FirebaseEvent", params);

									if (fdispatcher != null) {
										final String success = status;
										CoronaRuntimeTask task1 = new CoronaRuntimeTask() {
											@Override
											public void executeUsing( CoronaRuntime runtime ) {
												try{
													LuaState L = runtime.getLuaState();

													L.rawGet( LuaState.REGISTRYINDEX, flistener );
													L.unref( LuaState.REGISTRYINDEX, flistener );

													L.pushString(success);
													L.call( 1, 0 );
												} catch ( Exception ex ) {
													ex.printStackTrace();
												}
											}
										};

										fdispatcher.send( task1 );
									} else {
										print_debug("no callback function");
									}
								}
							});
				}catch (Exception ex){
					ex.printStackTrace();
				}
				L.pushBoolean(true);

			} else {
				print_debug("firebase remote config not initialized");
				L.pushBoolean(false);
			}
			return 1;
		}
	}

	/**
	 * Sets whether developers mode is enabled. Default is false.
	 */
	private class SetDebugMode implements NamedJavaFunction {
		@Override
		public String getName() {
			return "SetDebugMode";
		}
		/**
		 * Argument 1 must be a boolean. The flag affects only later calls; for example,
		 * init_remote_config run earlier keeps its settings.
		 */
		@Override
		public int invoke(LuaState L) {
			debug_mode = (L.checkBoolean(1));
			return 0;
		}
	}

	/**
	 * Forces crash of the app
	 */
	private class testForcedCrash implements NamedJavaFunction {
		@Override
		public String getName() {
			return "testForcedCrash";
		}
		/**
		 * Throws only while debug_mode is on; with it off the call returns nothing and has no
		 * effect. The exception leaves invoke and propagates into the Lua call.
		 */
		@Override
		public int invoke(LuaState L) {
			if(debug_mode) {
				print_debug("Forced crash");
				throw new RuntimeException("Test Crash");
			}
			return 0;
		}
	}

	/**
	 * Sets key value pair to be use to associate logs with the error (for instance user name)
	 */
	private class SetKeyValue implements NamedJavaFunction {
		@Override
		public String getName() {
			return "SetKeyValue";
		}
		/**
		 * Argument 1 is the key and argument 2 the value; an empty or missing key is skipped. The
		 * value is read from the top of the stack, which is argument 2 when the function is called
		 * with exactly two arguments.
		 */
		@Override
		public int invoke(LuaState L) {
			String parameter_name = "";
			String param_value_string = "";

			try{
				parameter_name = L.checkString(1,"");
				if(!parameter_name.equals("")) {
					LuaType param_type = L.type(2);
					if(param_type.equals(LuaType.NIL)){
						print_debug( "value not specified for key: " + parameter_name);
					} else {
						// Numbers are stored as double. For example, SetKeyValue("level", 3) sets
						// level to 3.0. Tables, functions and other types are skipped, but the
						// debug line after the switch still prints them with an empty value.
						switch (param_type) {
							case STRING:
								param_value_string = L.toString(-1);
								FirebaseCrashlytics.getInstance().setCustomKey(parameter_name, param_value_string);
								break;
							case BOOLEAN:
								boolean param_value_bool = L.toBoolean(-1);
								Boolean obj = (Boolean) param_value_bool;
								FirebaseCrashlytics.getInstance().setCustomKey(parameter_name, param_value_bool);
								param_value_string = obj.toString(param_value_bool);
								break;
							case NUMBER:
								double param_value_num = L.toNumber(-1);
								FirebaseCrashlytics.getInstance().setCustomKey(parameter_name, param_value_num);
								param_value_string = Double.toString(param_value_num);
								break;
							default:
								print_debug("bad value type, skipping key (" + param_type.displayText() + "): " + parameter_name);
								break;
						}

						print_debug("Crashlytics SetKeyValue: " + parameter_name + " = " + param_value_string);
					}
				}else{
					print_debug("empty key");
				}
			}catch (Exception ex){
				ex.printStackTrace();
			}

			return 0;
		}
	}

	/**
	 * Sets message to be included in the crash log
	 */
	private class SetMessage implements NamedJavaFunction {
		@Override
		public String getName() {
			return "SetMessage";
		}
		@Override
		public int invoke(LuaState L) {
			// A missing argument defaults to "", so both a missing and an empty message are
			// skipped without reaching Crashlytics.
			String message = L.checkString(1,"");

			if(!message.equals("")) {
				print_debug("Crashlytics SetMessage: " + message);
				FirebaseCrashlytics.getInstance().log(message);
			}else{
				print_debug("empty message");
			}
			return 0;
		}
	}

	/**
	 * Logs corona lua error to crashlytics
     * Error itself will not cause the app to crash
	 */
	private class LogError implements NamedJavaFunction {
		@Override
		public String getName() {
			return "LogError";
		}
		@Override
		public int invoke(LuaState L) {
			// Records the text twice: as a log line and as a non-fatal exception whose message is
			// the same text. Nothing is thrown inside the app.
			String exception_string = L.checkString(1);
			if (exception_string != null) {
				print_debug("Corona exception: "+exception_string);
				FirebaseCrashlytics.getInstance().log(exception_string);
				FirebaseCrashlytics.getInstance().recordException(new Exception(exception_string));
			}
			return 0;
		}
	}

	/**
	 * Logs screen change. Screen name is what is showing in firebase
	 */
	private class LogScreen implements NamedJavaFunction {
		@Override
		public String getName() {
			return "LogScreen";
		}
		@Override
		public int invoke(LuaState L) {
			// Returns nothing in every case. If no Corona activity exists, the screen is not
			// logged at all.
			final String screen_name = L.checkString(1);

			if (screen_name != null) {
				print_debug("Log screen: "+screen_name);
				final CoronaActivity activity = CoronaEnvironment.getCoronaActivity();
				if( activity == null ) {
					return 0;
				}

				// The call is posted to the UI thread with the activity and the screen name; the
				// screen class is left null. It runs later, so a failure there is not seen by Lua.
				activity.runOnUiThread(new Runnable() {
					public void run() {
						mFirebaseAnalytics.setCurrentScreen(activity, screen_name, null);
					}
				});
			}
			return 0;
		}
	}

	/**
	 * Set user properties
	 */
	private class SetUserProperties implements NamedJavaFunction {
		@Override
		public String getName() {
			return "SetUserProperties";
		}
		@Override
		public int invoke(LuaState L) {
			// Both arguments must be strings, and the analytics handle must already exist from
			// init.
			String key = L.checkString(1);
			String value = L.checkString(2);
			mFirebaseAnalytics.setUserProperty(key,value);
			return 0;
		}
	}

	/**
	 * Logs Firebase event with parameters (specified as string, boolean, integer or double for each parameter)
	 */
	private class LogEvent_typed implements NamedJavaFunction {
		@Override
		public String getName() {
			return "LogEvent_typed";
		}
		@Override
		public int invoke(LuaState L) {
			// Argument 1 is the event name and argument 2 a table of parameters. A parameter is
			// either a plain value, typed automatically, or a table {kind=..., value=...}. kind
			// can be "string", "boolean", "integer" or "double", and must match the Lua type of
			// value. Any exception, such as argument 2 not being a table, is caught and the event
			// is not logged.
			String event_name = L.checkString(1);
			if (event_name != null) {
				try {
					Bundle params = new Bundle();

					L.checkType(2, LuaType.TABLE);
					L.pushNil();
					while ( L.next(2) ) {

						if(L.type(-2).equals(LuaType.STRING)){
							String param_name = L.toString(-2);
							String param_type = null;
							String param_value_string = ""; //for debugging only
							// Plain numbers always become doubles, and only a kind table can
							// produce a long. For example, {score={kind="integer", value=12},
							// name="a"} stores score as the long 12 and name as a string. Values
							// of any other type hit the default case and are dropped.
							switch (L.type(-1)) {
								case STRING:
									String string_value = L.toString(-1);
									params.putString(param_name, string_value);
									break;
								case BOOLEAN:
									boolean bool_value = L.toBoolean(-1);
									params.putBoolean(param_name, bool_value);
									break;
								case NUMBER:
									params.putDouble(param_name, L.toNumber(-1));
									break;
								case TABLE:
									// Stack balance matters here. getField pushes kind, which is
									// popped at once. Value is then pushed and popped either at
									// the nil check or after the inner switch. That leaves only
									// the entry value for the pop at the end of the loop, so next
									// keeps seeing the key.
									L.getField(-1, "kind");
									if(L.type(-1).equals(LuaType.STRING)){
										param_type = L.toString(-1);
									}
									L.pop(1);
									if(param_type == null){
										print_debug("parameter type not specified, skipping entry: " + param_name);
										// This break leaves the outer switch with only the entry
										// value on top, because kind has already been popped.
										break;
									}

									L.getField(-1, "value");
									LuaType type = L.type(-1);
									if(type.equals(LuaType.NIL)){
										print_debug("parameter value not specified, skipping entry: " + param_name);
										L.pop(1);
										break;
									}

									switch (param_type){
										case "string":
											if(type.equals(LuaType.STRING)){
												param_value_string = L.toString(-1);
												params.putString(param_name, param_value_string);
												print_debug("log as string: " + param_name + " : " + param_value_string);
											}
											else {
												print_debug("actual type doesnt match specified type: " + param_type + " - skipping entry: " + param_name);
											}
											break;

										case "boolean":
											if(type.equals(LuaType.BOOLEAN)) {
												boolean param_value_bool = L.toBoolean(-1);
												Boolean obj_bool = (Boolean) param_value_bool;
												params.putBoolean(param_name, param_value_bool);
												print_debug("log as boolean: " + param_name + " : " + obj_bool.toString(param_value_bool));
											}else {
												print_debug("actual type doesnt match specified type: " + param_type + " - skipping entry: " + param_name);
											}
											break;

										case "integer":
											if(type.equals(LuaType.NUMBER)) {
												// A number declared as "integer" is read with
												// toInteger; a non-number value declared as
												// "integer" is skipped with a debug message.
												long param_value_int = L.toInteger(-1);
												params.putLong(param_name, param_value_int);
												print_debug("log as integer: " + param_name + " : " + Long.toString(param_value_int));
											}else {
												print_debug("actual type doesnt match specified type: " + param_type + " - skipping entry: " + param_name);
											}
											break;
										case "double":
											if(type.equals(LuaType.NUMBER)) {
												double param_value_num = L.toNumber(-1);
												params.putDouble(param_name, param_value_num);
												print_debug("log as double: " + param_name + " : " + Double.toString(param_value_num));
											}else {
												print_debug("actual type doesnt match specified type: " + param_type + " - skipping entry: " + param_name);
											}
											break;
										default:
											print_debug("bad parameter type, skipping entry ("+param_type+"): " + param_name);
									}
									L.pop(1);
									break;
								default:
									break;
							}
						} else {
							print_debug("non string parameter name specified, skipping entry");
						}
						L.pop(1);
					}
					// The parameter dump is built and printed only in debug mode, because
					// bundle2string returns null otherwise.
					print_debug(bundle2string(params));
					mFirebaseAnalytics.logEvent(event_name, params);

				}catch (Exception ex){
					ex.printStackTrace();
				}
			}
			return 0;
		}
	}

	// Number formatting is chosen by the type of the value at the given index
	private static String getStringFrom( LuaState L, int index ) {
		String str;
		LuaType type = L.type( index );
		switch(type) {
			case TABLE: str = L.toString( index ); break;
			case NUMBER: str = String.valueOf( L.toNumber( index ) ); break;
			default: str = L.toString( index ); break;
		}
		return str;
	}

	/**
	 * Logs Firebase event with parameters (parameter type is automatically recognized and logged accordingly)
	 */
	private class LogEvent implements NamedJavaFunction {
		@Override
		public String getName() {
			return "LogEvent";
		}
		/**
		 * Argument 2 is read as the parameter table without a type check, and the analytics handle
		 * must already exist from init. Each value is typed automatically: booleans stay boolean,
		 * numbers become double, and everything else is logged as a string when it converts to
		 * one.
		 */
		@Override
		public int invoke(LuaState L) {
			String event_name = L.checkString(1);
			if (event_name != null) {
				Bundle params = new Bundle();
				L.pushNil();
				// pop(1) at the end of each pass removes the value and keeps the key for next.
				// Keys are converted through getStringFrom, so numeric keys arrive as text such as
				// "1.0".
				while ( L.next(2) ) {
					double number = 0.0d;
					boolean isNumber = false;
					long longNumber = 0L;
					int intValue = 0;
					boolean isString = false;
					boolean booleanValue = false;

					String stringValue = getStringFrom(L, -1);
					String key = getStringFrom(L, -2);

					// isString is set for values that are neither boolean nor number. Those are
					// logged as strings, a string of digits too; numbers are logged as double,
					// and booleans as boolean.
					if ( L.isBoolean( -1 ) ) {
						booleanValue = L.checkBoolean( -1 );
					} else if ( L.type( -1 ) != LuaType.NUMBER ) {
						isString = true;
					} else {
						// The one exception to doubles: the "level" parameter of a "level_up"
						// event is stored as a long. For example, LogEvent("level_up", {level=5,
						// hero="x"}) logs level as 5 (long) and hero as "x".
						if ( event_name.equals( "level_up" ) && key != null && key.equals( "level" ) ) {
							longNumber = L.checkInteger( -1 );
							intValue = 1;
						} else {
							number = L.checkNumber( -1 );
						}
						isNumber = true;
					}

					print_debug("key "+key+" value1 "+stringValue+" value2 "+booleanValue+" isnum "+isNumber+" myNum "+number+" intNum "+longNumber);

					// The branches are checked in this order, so the long case wins over the
					// number case. A value that is neither boolean nor number and has no string
					// form (stringValue null) matches no branch and is left out.
					if (key != null && intValue == 1) {

						print_debug(key+": (integer)"+longNumber);
						params.putLong(key, longNumber);

					} else if (key != null && stringValue != null && isString && !isNumber) {

						print_debug(key+": (string)"+stringValue);
						params.putString(key, stringValue);

					} else if (key != null && !isString && !isNumber) {

						print_debug(key+": (boolean)"+booleanValue);
						params.putBoolean(key, booleanValue);

					} else if (key != null && !isString && isNumber) {

						print_debug(key+": (number)"+number);
						params.putDouble(key, number);
					}
					L.pop(1);
				}
				mFirebaseAnalytics.logEvent(event_name, params);
			}

			return 0;
		}
	}

	private class get_firebase_installation_id implements NamedJavaFunction {
		@Override
		public String getName() {
			return "get_firebase_installation_id";
		}

		@Override
		public int invoke(LuaState L)
		{
			// Argument 1 is handed to lua_utils.lua_params, and a function under the field
			// "listener" becomes the callback. Without one, the result only reaches the debug log.
			// The function returns no values; the ID arrives later in an event named
			// fb_installation_event.
			lua_utils.lua_params params = new lua_utils.lua_params(L, 1);
			Integer listener_ref = params.get_function_ref("listener");
			lua_utils.lua_listener lua_listener = listener_ref != null ?
					new lua_utils.lua_listener(listener_ref, "fb_installation_event") :
					null;

			FirebaseInstallations.getInstance().getId().addOnCompleteListener(task -> {
				if (task.isSuccessful()) {
					String id = task.getResult();
					print_debug("Firebase installation ID: " + id);

					// On success the event carries installation_id and success=true; on failure,
					// only success=false.
					if(lua_listener != null){
						lua_listener.add_event_param("installation_id", id);
						lua_listener.add_event_param("success", true);
						lua_listener.dispatch();
					}
				} else {
					print_debug("Unable to get Firebase installation ID");
					if(lua_listener != null){
						lua_listener.add_event_param("success", false);
						lua_listener.dispatch();
					}
				}
			});

			return 0;
		}
	}

	private class get_firebase_installation_auth_token implements NamedJavaFunction {
		@Override
		public String getName() {
			return "get_firebase_installation_auth_token";
		}

		@Override
		public int invoke(LuaState L)
		{
			// Reads its arguments and reports results like get_firebase_installation_id, but
			// passes true to getToken, which asks Firebase for a fresh token instead of a cached
			// one.
			lua_utils.lua_params params = new lua_utils.lua_params(L, 1);
			Integer listener_ref = params.get_function_ref("listener");
			lua_utils.lua_listener lua_listener = listener_ref != null ?
					new lua_utils.lua_listener(listener_ref, "fb_installation_event") :
					null;

			FirebaseInstallations.getInstance().getToken(true).addOnCompleteListener(task -> {
				// A successful task with a null result is treated as a failure. The token itself
				// is never written to the debug log, only a notice that it arrived.
				if (task.isSuccessful() && task.getResult() != null) {
					String token = task.getResult().getToken();
					print_debug("Firebase installation auth token received");

					if(lua_listener != null){
						lua_listener.add_event_param("installation_auth_token", token);
						lua_listener.add_event_param("success", true);
						lua_listener.dispatch();
					}
				} else {
					print_debug("Unable to get Firebase installation auth token");
					if(lua_listener != null){
						lua_listener.add_event_param("success", false);
						lua_listener.dispatch();
					}
				}
			});

			return 0;
		}
	}
} // end class LuaLoader
