/*
 * Exposes the AdColony ad SDK to Lua as a library: `init` configures the SDK with an app id and a
 * table of zone ids, and the load/show/is-loaded functions manage one interstitial and one
 * rewarded video. A load call first checks that the zone is valid and then requests an ad with a
 * listener. When the request fills, that listener stores the ad in the matching outer field
 * (`interstitial` or `rewarded_video`). The show and is-loaded calls read those fields. Results
 * come back to Lua in two ways: booleans returned directly, and "AdColonyEvent" runtime events
 * sent through BL_Events, each carrying provider, type, status and sometimes info.
 */
package plugin.bubadu.lib_ads.adcolony;

import com.adcolony.sdk.AdColony;
import com.adcolony.sdk.AdColonyAppOptions;
import com.adcolony.sdk.AdColonyInterstitial;
import com.adcolony.sdk.AdColonyInterstitialListener;
import com.adcolony.sdk.AdColonyReward;
import com.adcolony.sdk.AdColonyRewardListener;
import com.adcolony.sdk.AdColonyZone;
import com.ansca.corona.CoronaActivity;
import com.ansca.corona.CoronaEnvironment;
import com.ansca.corona.CoronaLua;
import com.ansca.corona.CoronaRuntime;
import com.ansca.corona.CoronaRuntimeListener;
import com.bubadu.utils.BL_Events;
import com.naef.jnlua.JavaFunction;
import com.naef.jnlua.LuaState;
import com.naef.jnlua.LuaType;
import com.naef.jnlua.NamedJavaFunction;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class LuaLoader implements JavaFunction, CoronaRuntimeListener
{
	private static final String PLUGIN_VERSION = "plugin.bubadu.lib_ads.adcolony 1.01";
	private static final String TAG = "plugin.adcolony 1.01";

	/**
	 * Starts false, so print_debug output appears only after Lua calls SetDebugMode(true).
	 * Messages logged before that call, including the runtime lifecycle ones, are dropped.
	 */
	private boolean debug_mode = false;

	private void print_debug(String msg)
	{
		if(debug_mode)
		{
			System.out.println(TAG + ": " + msg);
		}
	}

	/**
	 * Creates a new Lua interface to this plugin and registers it as a runtime listener.
	 */

	public LuaLoader()
	{
		CoronaEnvironment.addRuntimeListener(this);
	}


	/**
	 * Registers this plugin's functions as a Lua library.
	 *
	 * @param L Reference to the Lua state; index 1 holds the library name.
	 * @return Returns 1, the registered library.
	 */
	@Override
	public int invoke(LuaState L)
	{
		// Register this plugin into Lua with the following functions.
		NamedJavaFunction[] luaFunctions = new NamedJavaFunction[]
				{
						new init(),

						new show_interstitial(),
						new load_interstitial(),
						new is_interstitial_loaded(),

						new load_video(),
						new show_video(),
						new is_video_loaded(),

						new SetDebugMode(),

						new set_test_mode()
				};
		// The library name that require() passed in at index 1 decides the global table these
		// functions are registered under.
		String libName = L.toString(1);
		L.register(libName, luaFunctions);

		// Returning 1 indicates that the Lua require() function will return the above Lua library.
		return 1;
	}

	@Override
	public void onLoaded(CoronaRuntime runtime)
	{
		print_debug("onLoaded");
	}

	@Override
	public void onStarted(CoronaRuntime runtime)
	{
		print_debug("onStarted");
	}

	@Override
	public void onSuspended(CoronaRuntime runtime)
	{
		print_debug( "onSuspended");
	}

	@Override
	public void onResumed(CoronaRuntime runtime)
	{
		print_debug( "onResumed");

	}

	@Override
	public void onExiting(CoronaRuntime runtime)
	{
		print_debug("onExiting");

		// Releases the Lua registry reference held in fListener against the exiting runtime's
		// state, then sets the field back to the -1 sentinel.
		CoronaLua.deleteRef( runtime.getLuaState(), fListener );
		fListener = -1;
	}
    
    private class set_test_mode implements NamedJavaFunction
    {
        @Override
        public String getName()
        {
            return "set_test_mode";
        }
        
        @Override
        public int invoke(LuaState L)
        {
            boolean test_mode = L.checkBoolean(1);
    
            print_debug("set_test_mode to " + test_mode);

            // Reads the SDK's current app options, changes only the test-mode flag, and hands the
            // same object back. Other option values set elsewhere are carried through rather than
            // replaced.
            AdColonyAppOptions options = AdColony.getAppOptions();
            options.setTestModeEnabled(test_mode);
            AdColony.setAppOptions(options);
            
            return 0;
        }
    }
	
	private class SetDebugMode implements NamedJavaFunction
	{
		@Override
		public String getName()
		{
			return "SetDebugMode";
		}
		
		@Override
		public int invoke(LuaState L)
		{
			// Raises a Lua error through checkBoolean when argument 1 is not a boolean, so the
			// flag is never changed to a non-boolean value.
			debug_mode = L.checkBoolean(1);
			return 0;
		}
	}
	
	/**
	 * Registered with the SDK by load_video only while no reward listener is set, so one instance
	 * serves every rewarded ad. Each reward it receives is reported to Lua as status
	 * show_video_finished, with no reward details attached.
	 */
	private class rewardedVideoAdRewardListener implements AdColonyRewardListener
	{
		@Override
		public void onReward(AdColonyReward reward)
		{
			print_debug("onReward");
			
			Map<String, String> params = new HashMap<String, String>();
			params.put("provider", "adcolony");
			params.put("type", "rewardedVideo");
			params.put("status", "show_video_finished");

            BL_Events.sendRuntimeEvent("AdColonyEvent", params);
		}
	}
	
	/**
	 * Created fresh for each rewarded-video request. It reports each lifecycle callback to Lua
	 * with type rewardedVideo. Expiry is only logged, so Lua learns about an expired ad by polling
	 * is_video_loaded.
	 */
	private class rewardedVideoAdListener extends AdColonyInterstitialListener
	{
		@Override
		public void onRequestFilled(AdColonyInterstitial ad)
		{
			print_debug("onReceiveAd");

			// Keeping the filled ad in the outer field is what makes it visible to show_video,
			// is_video_loaded and the already-loaded check in load_video.
			rewarded_video = ad;
			
			Map<String, String> params = new HashMap<String, String>();
			params.put("provider", "adcolony");
			params.put("type", "rewardedVideo");
			params.put("status", "loaded");

            BL_Events.sendRuntimeEvent("AdColonyEvent", params);
		}
		
		@Override
		public void onRequestNotFilled(AdColonyZone zone)
		{
			print_debug("onRequestNotFilled");
			
			Map<String, String> params = new HashMap<String, String>();
			params.put("provider", "adcolony");
			params.put("type", "rewardedVideo");
			params.put("status", "noads");

            BL_Events.sendRuntimeEvent("AdColonyEvent", params);
		}
		
		@Override
		public void onOpened(AdColonyInterstitial ad)
		{
			print_debug("onOpened");
			
			Map<String, String> params = new HashMap<String, String>();
			params.put("provider", "adcolony");
			params.put("type", "rewardedVideo");
			params.put("status", "show_video_started");

            BL_Events.sendRuntimeEvent("AdColonyEvent", params);
		}
		
		@Override
		public void onClosed(AdColonyInterstitial ad)
		{
			print_debug("onClosed");
			
			Map<String, String> params = new HashMap<String, String>();
			params.put("provider", "adcolony");
			params.put("type", "rewardedVideo");
			params.put("status", "closed");

            BL_Events.sendRuntimeEvent("AdColonyEvent", params);
		}
		
		@Override
		public void onClicked(AdColonyInterstitial ad)
		{
			print_debug("onClicked");
			
			Map<String, String> params = new HashMap<String, String>();
			params.put("provider", "adcolony");
			params.put("type", "rewardedVideo");
			params.put("status", "clicked");

            BL_Events.sendRuntimeEvent("AdColonyEvent", params);
		}
		
		@Override
		public void onExpiring(AdColonyInterstitial ad)
		{
			print_debug("onExpiring");
		}
	}
	
	private class is_video_loaded implements NamedJavaFunction
	{
		@Override
		public String getName()
		{
			return "is_video_loaded";
		}
		
		@Override
		public int invoke(LuaState L)
		{
			print_debug("is_video_loaded");
			
			// True only when an ad was filled and has not expired. For example, a filled ad that
			// later expired gives false and logs "rewarded_video expired".
			boolean loaded = rewarded_video != null && !rewarded_video.isExpired();
			if(!loaded && rewarded_video != null) print_debug("rewarded_video expired");
			print_debug("loaded: " + loaded);
				
			L.pushBoolean(loaded);
			
			return 1;
		}
	}
	
	private class show_video implements NamedJavaFunction
	{
		@Override
		public String getName()
		{
			return "show_video";
		}
		
		@Override
		public int invoke(LuaState L)
		{
			print_debug("show_video");
			
			// Uses the same test as is_video_loaded. Lua gets false without any event when there
			// is nothing showable, and true once show() has been called; the outcome then arrives
			// through listener events.
			if( rewarded_video != null && !rewarded_video.isExpired() )
			{
				rewarded_video.show();
				L.pushBoolean(true);
			}
			else
			{
				L.pushBoolean(false);
			}
			
			return 1;
		}
	}
	
	/**
	 * Set only by rewardedVideoAdListener.onRequestFilled and never cleared here, so validity
	 * always depends on the isExpired checks.
	 */
	private AdColonyInterstitial rewarded_video;
	
	private class load_video implements NamedJavaFunction
	{
		@Override
		public String getName()
		{
			return "load_video";
		}
		
		@Override
		public int invoke(LuaState L)
		{
			print_debug("load_video");
			
			final CoronaActivity activity = CoronaEnvironment.getCoronaActivity();
			
			// Without an activity the call returns false and sends no event. In every other path
			// it returns true, and the real outcome is carried by an event or a later listener
			// callback.
			if(activity == null)
			{
				print_debug("No activity");
				L.pushBoolean(false);
			}
			else
			{
				// Argument 1 is the zone id, with an empty default. An unknown or empty id makes
				// getZone return null or an invalid zone, which leads to the noads branch.
				String zone_id = L.checkString(1, "");
				
				AdColonyZone zone = AdColony.getZone(zone_id);
				
				if(zone != null && zone.isValid())
				{
					// The reward listener is global to the SDK, so it is installed at most once,
					// on the first load with a valid zone.
					if(AdColony.getRewardListener() == null)
					{
						print_debug("Setting reward listener");
						AdColony.setRewardListener(new rewardedVideoAdRewardListener());
					}
					
					// Skips a new request while an unexpired ad is already stored. It still sends
					// a "loaded" event, tagged info=already_loaded, so Lua code waiting for
					// "loaded" keeps working.
					if(rewarded_video != null && !rewarded_video.isExpired())
					{
						print_debug("already_loaded");
						
						Map<String, String> params = new HashMap<String, String>();
						params.put("provider", "adcolony");
						params.put("type", "rewardedVideo");
						params.put("status", "loaded");
						params.put("info", "already_loaded");

                        BL_Events.sendRuntimeEvent("AdColonyEvent", params);
					}
					else
					{
						AdColony.requestInterstitial(zone_id, new rewardedVideoAdListener());
					}
				}
				else
				{
					print_debug("invalid zone " + zone_id);
					
					Map<String, String> params = new HashMap<String, String>();
					params.put("provider", "adcolony");
					params.put("type", "rewardedVideo");
					params.put("status", "noads");
					
					// Argument 2 is an optional app id. When it is given, the SDK is configured
					// again with just this zone, so a later load_video call may find the zone
					// valid. The current call still reports noads.
					String app_id = L.checkString(2, "");
					
					if( !app_id.equals("") )
					{
						print_debug("Configuring non valid zone: " + zone_id);
						AdColony.configure(activity, app_id, new String[]{zone_id});
						params.put("info", "trying to configure non valid zone");
					}
					else
					{
						print_debug("(no app_id supplied) Unable to configure non valid zone: " + zone_id);
						params.put("info", "unable to configure non valid zone");
					}

                    BL_Events.sendRuntimeEvent("AdColonyEvent", params);
				}
				
				L.pushBoolean(true);
			}
			
			return 1;
		}
	}
	
	/**
	 * The interstitial counterpart of rewardedVideoAdListener, with the same callbacks and type
	 * interstitial. One difference is that opening is reported as status "opened" instead of
	 * "show_video_started".
	 */
	private class interstitialAdListener extends AdColonyInterstitialListener
	{
		@Override
		public void onRequestFilled(AdColonyInterstitial ad)
		{
			print_debug("onReceiveAd");

			// Storing the filled ad in the outer field makes it available to show_interstitial,
			// is_interstitial_loaded and the already-loaded check in load_interstitial.
			interstitial = ad;
			
			Map<String, String> params = new HashMap<String, String>();
			params.put("provider", "adcolony");
			params.put("type", "interstitial");
			params.put("status", "loaded");

            BL_Events.sendRuntimeEvent("AdColonyEvent", params);
		}
		
		@Override
		public void onRequestNotFilled(AdColonyZone zone)
		{
			print_debug("onRequestNotFilled");
			
			Map<String, String> params = new HashMap<String, String>();
			params.put("provider", "adcolony");
			params.put("type", "interstitial");
			params.put("status", "noads");

            BL_Events.sendRuntimeEvent("AdColonyEvent", params);
		}
		
		@Override
		public void onOpened(AdColonyInterstitial ad)
		{
			print_debug("onOpened");
			
			Map<String, String> params = new HashMap<String, String>();
			params.put("provider", "adcolony");
			params.put("type", "interstitial");
			params.put("status", "opened");

            BL_Events.sendRuntimeEvent("AdColonyEvent", params);
		}
		
		@Override
		public void onClosed(AdColonyInterstitial ad)
		{
			print_debug("onClosed");
			
			Map<String, String> params = new HashMap<String, String>();
			params.put("provider", "adcolony");
			params.put("type", "interstitial");
			params.put("status", "closed");

            BL_Events.sendRuntimeEvent("AdColonyEvent", params);
		}
		
		@Override
		public void onClicked(AdColonyInterstitial ad)
		{
			print_debug("onClicked");
			
			Map<String, String> params = new HashMap<String, String>();
			params.put("provider", "adcolony");
			params.put("type", "interstitial");
			params.put("status", "clicked");

            BL_Events.sendRuntimeEvent("AdColonyEvent", params);
		}
		
		@Override
		public void onExpiring(AdColonyInterstitial ad)
		{
			print_debug("onExpiring");
		}
	}
	
	/**
	 * Set only by interstitialAdListener.onRequestFilled and never cleared here.
	 */
	private AdColonyInterstitial interstitial;
	
	private class is_interstitial_loaded implements NamedJavaFunction
	{
		@Override
		public String getName()
		{
			return "is_interstitial_loaded";
		}
		
		@Override
		public int invoke(LuaState L)
		{
			print_debug("is_interstitial_loaded");
			
			boolean loaded = interstitial != null && !interstitial.isExpired();
			if(!loaded && interstitial != null) print_debug("interstitial expired");
			print_debug("loaded: " + loaded);
				
			L.pushBoolean(loaded);
			
			return 1;
		}
	}
	
	private class show_interstitial implements NamedJavaFunction
	{
		@Override
		public String getName()
		{
			return "show_interstitial";
		}
		
		@Override
		public int invoke(LuaState L)
		{
			print_debug("show_interstitial");
			
			// Returns false when no unexpired interstitial is stored. After show() is called it
			// returns true, and opened/closed/clicked arrive as events.
			if( interstitial != null && !interstitial.isExpired() )
			{
				interstitial.show();
				L.pushBoolean(true);
			}
			else
			{
				L.pushBoolean(false);
			}
			
			return 1;
		}
	}
	
	private class load_interstitial implements NamedJavaFunction
	{
		@Override
		public String getName()
		{
			return "load_interstitial";
		}
		
		@Override
		public int invoke(LuaState L)
		{
			print_debug("load_interstitial");
			
			final CoronaActivity activity = CoronaEnvironment.getCoronaActivity();
			
			if(activity == null)
			{
				print_debug("No activity");
				L.pushBoolean(false);
			}
			else
			{
				String zone_id = L.checkString(1, "");
				
				AdColonyZone zone = AdColony.getZone(zone_id);
				
				if(zone != null && zone.isValid())
				{
					// An unexpired stored ad stops a second request. Lua still receives status
					// loaded with info=already_loaded.
					if(interstitial != null && !interstitial.isExpired())
					{
						print_debug("already_loaded");
						
						Map<String, String> params = new HashMap<String, String>();
						params.put("provider", "adcolony");
						params.put("type", "interstitial");
						params.put("status", "loaded");
						params.put("info", "already_loaded");

                        BL_Events.sendRuntimeEvent("AdColonyEvent", params);
					}
					else
					{
						AdColony.requestInterstitial(zone_id, new interstitialAdListener());
					}
				}
				else
				{
					print_debug("invalid zone " + zone_id);
					
					Map<String, String> params = new HashMap<String, String>();
					params.put("provider", "adcolony");
					params.put("type", "interstitial");
					params.put("status", "noads");
					
					// Same fallback as load_video: a non-empty app id in argument 2 reconfigures
					// the SDK with only this zone, while the event still says noads.
					String app_id = L.checkString(2, "");
					
					if( !app_id.equals("") )
					{
						print_debug("Configuring non valid zone: " + zone_id);
						AdColony.configure(activity, app_id, new String[]{zone_id});
						params.put("info", "trying to configure non valid zone");
					}
					else
					{
						print_debug("(no app_id supplied) Unable to configure non valid zone: " + zone_id);
						params.put("info", "unable to configure non valid zone");
					}

                    BL_Events.sendRuntimeEvent("AdColonyEvent", params);
				}
				
				L.pushBoolean(true);
			}
			
			return 1;
		}
	}
	
	private class init implements NamedJavaFunction
	{
		@Override
		public String getName()
		{
			return "init";
		}
		
		@Override
		public int invoke(LuaState L)
		{
			print_debug("init");
			
			// Argument 1 is the app id, with an empty default. It is passed to configure exactly
			// as given.
			String app_id = L.checkString(1, "");
			
			ArrayList<String> zone_id_list = new ArrayList<String>();
			
			try
			{
				// Argument 2 must be a table of zone ids. If it is not, checkType throws, the
				// catch prints the trace, and init returns no values, so Lua receives nil rather
				// than a boolean.
				L.checkType(2, LuaType.TABLE);
				
				// Standard table walk: the nil is the starting key. Each next(2) call pops the
				// previous key and pushes the next key (at -2) and its value (at -1).
				L.pushNil();
				while (L.next(2))
				{
					String keyName = null;
					
					LuaType key_type = L.type(-2);
					switch( key_type )
					{
						case STRING:
							keyName = L.toString(-2);
							break;
						// Number keys are read with toInteger rather than toString. This leaves
						// the key on the stack unchanged, which next() needs in order to continue
						// the walk. Keys of any other type leave keyName null, and the entry is
						// skipped.
						case NUMBER:
							keyName = Integer.toString( L.toInteger(-2) );
							break;
					}
					
					if(keyName != null)
					{
						LuaType value_type = L.type(-1);
						String valueString = "";
                        // Only string values are kept; a numeric zone id such as 5 stays "" and is
                        // dropped. For example, {"z1", " z2 ", 5} yields zone ids ["z1", "z2"],
                        // because values are trimmed before they are added.
                        switch (value_type) {
                            case STRING:
                                valueString = L.toString(-1);
                                break;
                        }

                        if (valueString == null) valueString = "";
                        if (!valueString.equals(""))
                        {
                            print_debug("add_zone [" + keyName + "] = " + valueString);

                            zone_id_list.add(valueString.trim());
                        }
                    }
					
					// Pops only the value, leaving the key on top for the next call to next(2).
					L.pop(1);
				}
			}
			catch (Exception ex)
			{
				ex.printStackTrace();
				return 0;
			}
			
			// The table is parsed before the activity is checked. A missing activity therefore
			// still returns false after a valid table, while a bad table returns nothing at all.
			final CoronaActivity activity = CoronaEnvironment.getCoronaActivity();
			
			if(activity == null)
			{
				print_debug("No activity");
				L.pushBoolean(false);
			}
			else
			{
				print_debug("Init with ap_id: " + app_id);

				// Converts the collected ids to the array form that configure expects. An empty
				// table gives an empty array, and configure is still called.
				final String[] zone_ids = new String[zone_id_list.size()];
				zone_id_list.toArray(zone_ids);

				AdColony.configure(activity, app_id, zone_ids);
				
				L.pushBoolean(true);
			}

			return 1;
		}
	}

    private int fListener = -1;
	
}
