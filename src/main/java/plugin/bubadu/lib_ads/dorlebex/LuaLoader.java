/*
 * Connects Corona Lua scripts on Android to the Dorlebex ad SDK by registering twelve Lua
 * functions under the library name that `require` passes in. Scripts call init, then `load_*`
 * functions that lazily create one shared rewarded video, interstitial or panel object kept in
 * fields. The `show_*` and `is_*` functions read those fields. Load and display outcomes arrive
 * later through SDK listener classes, which send "DorlebexEvent" runtime events carrying provider,
 * type and status strings. Panel work is posted to the UI thread, and the debug_mode flag gates
 * every debug print.
 */
package plugin.bubadu.lib_ads.dorlebex;

import android.view.View;
import android.widget.FrameLayout;

import com.ansca.corona.CoronaActivity;
import com.ansca.corona.CoronaEnvironment;
import com.ansca.corona.CoronaLua;
import com.ansca.corona.CoronaRuntime;
import com.ansca.corona.CoronaRuntimeListener;
import com.bubadu.utils.BL_Events;
import com.dorlebex.sdk.api.DorlebexInterstitial;
import com.dorlebex.sdk.api.DorlebexSDK;
import com.dorlebex.sdk.api.PanelView;
import com.dorlebex.sdk.api.interfaces.IOnPanelViewEventListener;
import com.dorlebex.sdk.api.interfaces.SDKEventListener;
import com.dorlebex.sdk.api.ui_views.interstitial.BaseInterstitial;
import com.dorlebex.sdk.api.ui_views.panel_view.HANDLE_POSITION;
import com.dorlebex.sdk.api.ui_views.panel_view.PANEL_TYPE;
import com.naef.jnlua.JavaFunction;
import com.naef.jnlua.LuaState;
import com.naef.jnlua.NamedJavaFunction;

import java.util.HashMap;
import java.util.Map;

@SuppressWarnings("WeakerAccess")
public class LuaLoader implements JavaFunction, CoronaRuntimeListener
{
	/**
	 * Prefix put in front of every line print_debug writes.
	 */
	private static final String TAG = "plugin.dorlebex 1.01";
	private static final String PLUGIN_VERSION = "plugin.bubadu.lib_ads.dorlebex 1.01";
	
	/**
	 * Shared by all inner classes. It starts off and is changed only by the Lua function
	 * SetDebugMode, and print_debug reads it on every call, so a change takes effect at once.
	 */
	private boolean debug_mode = false;
	/**
	 * Writes to standard output only while debug_mode is true; with it on, print_debug("init")
	 * prints TAG, a colon and a space, then "init".
	 */
	private void print_debug(String msg)
	{
		if (debug_mode)
		{
			System.out.println(TAG + ": " + msg);
		}
	}
		
	@Override
	public int invoke(LuaState L)
	{
		// Each entry's getName supplies the key under which the Lua library table exposes it, so a
		// Lua call uses exactly those spellings, including the mixed-case SetDebugMode.
		NamedJavaFunction[] luaFunctions = new NamedJavaFunction[] {

			new init(),
			new load_panel(),
			new show_panel(),
			new hide_panel(),
			new show_interstitial(),
			new load_interstitial(),
			new is_interstitial_loaded(),
			new load_video(),
			new show_video(),
			new is_video_loaded(),
			new SetDebugMode(),
			new setLoggingEnabled(),
		};
		
		// Argument 1 is the module name given to require; register fills a table of that name with
		// the functions and leaves it on the stack, which the return value of 1 hands back to
		// require.
		String libName = L.toString( 1 );
		
		L.register(libName, luaFunctions);
		
		return 1;
	}
	
	// constructor
	public LuaLoader() {
		
		// add runtime listener
		CoronaEnvironment.addRuntimeListener(this);
	}
	
	@Override
	public void onLoaded(final CoronaRuntime runtime)
	{
		print_debug("onLoaded");
	}
	
	@Override
	public void onStarted(final CoronaRuntime runtime)
	{
		print_debug("onStarted");
	}
	
	@Override
	public void onSuspended(final CoronaRuntime runtime)
	{
		print_debug("onSuspended");
		
		CoronaActivity activity = CoronaEnvironment.getCoronaActivity();
		// getCoronaActivity can return null, so every path that needs the activity checks it
		// before use.
		if ( activity == null )
		{
			print_debug("No activity");
		}
		else
		{
			activity.runOnUiThread(new Runnable(){
				public void run(){
				}
			});
		}
	}
	
	@Override
	public void onResumed(final CoronaRuntime runtime)
	{
		print_debug("onResumed");
		
		CoronaActivity activity = CoronaEnvironment.getCoronaActivity();
		if ( activity == null )
		{
			print_debug("No activity");
		}
		else
		{
			activity.runOnUiThread(new Runnable(){
				public void run(){
				}
			});
		}
	}
	
	@Override
	public void onExiting(final CoronaRuntime runtime)
	{
		print_debug("onExiting");
		
		// remove lua listeners
		CoronaLua.deleteRef(runtime.getLuaState(), fListener);
		
		fListener = -1;		
	}

	//------------------------------------------------------------
	//------------------------------------------------------------
	
	private int fListener = -1;

	//==================================================== setLoggingEnabled
	private class setLoggingEnabled implements NamedJavaFunction {

		@Override
		public String getName() {
			return "setLoggingEnabled";
		}

		// logging false/true
		@Override
		public int invoke(LuaState L) {

			// The argument is required, unlike the optional flag read by show_panel.
			boolean enabled = L.checkBoolean(1);

			print_debug("Set logging Enabled: " + enabled);

			// Controls the SDK's own logging only; this plugin's console output is switched
			// separately by SetDebugMode.
			DorlebexSDK.setLoggingEnabled(enabled);
			
			return 0;
		}
	}

	//==================================================== SetDebugMode
	private class SetDebugMode implements NamedJavaFunction {

		@Override
		public String getName() {
			return "SetDebugMode";
		}

		// debug_mode false/true
		@Override
		public int invoke(LuaState L) {

			// Affects only print_debug output from this plugin and leaves SDK logging unchanged.
			debug_mode = L.checkBoolean(1);

			return 0;
		}
	}

	//==================================================== rewardedVideoAdCompleteListener
	private class rewardedVideoAdCompleteListener implements BaseInterstitial.IOnInterstitialRewardedEventListener {

		@Override
		public void onRewardReceived() {

			// Reward events go out as DorlebexEvent with type rewardedVideo, the same type used by
			// the open, close and load events.
			print_debug("onRewardReceived");

			// Each callback builds a fresh map whose values are all strings and sends it under the
			// single event name "DorlebexEvent", so Lua listeners tell events apart by the type
			// and status keys.
			Map<String, String> eventMap = new HashMap<>();
			eventMap.put("provider", "dorlebex");
			eventMap.put("type", "rewardedVideo");
			eventMap.put("status", "reward");
			BL_Events.sendRuntimeEvent("DorlebexEvent", eventMap);
		}
		
		@Override
		public void onRewardedStarted() {

			print_debug("onRewardedStarted");

			// Uses status "started" with the same rewardedVideo type as the lifecycle events.
			Map<String, String> eventMap = new HashMap<>();
			eventMap.put("provider", "dorlebex");
			eventMap.put("type", "rewardedVideo");
			eventMap.put("status", "started");
			BL_Events.sendRuntimeEvent("DorlebexEvent", eventMap);

		}
	}

	//==================================================== rewardedVideoAdListener
	private class rewardedVideoAdListener implements BaseInterstitial.IOnInterstitialEventListener {

		@Override
		public void onClosed() {

			print_debug("onClosed");

			// Lifecycle callbacks map to status strings as follows: onClosed to closed, onOpened
			// to displayed, onReady to loaded, onLoadFailed to failed and onNoOffers to noads. Lua
			// code must compare against these strings, not the callback names.
			Map<String, String> eventMap = new HashMap<>();
			eventMap.put("provider", "dorlebex");
			eventMap.put("type", "rewardedVideo");
			eventMap.put("status", "closed");
			BL_Events.sendRuntimeEvent("DorlebexEvent", eventMap);
		}
		
		@Override
		public void onOpened() {

			print_debug("onOpened");

			Map<String, String> eventMap = new HashMap<>();
			eventMap.put("provider", "dorlebex");
			eventMap.put("type", "rewardedVideo");
			// The status is "displayed", not "opened", so a Lua handler testing for "opened" never
			// matches.
			eventMap.put("status", "displayed");
			BL_Events.sendRuntimeEvent("DorlebexEvent", eventMap);

		}
		
		@Override
		public void onReady() {

			print_debug("onReady");

			Map<String, String> eventMap = new HashMap<>();
			eventMap.put("provider", "dorlebex");
			eventMap.put("type", "rewardedVideo");
			// Carries no info key, which is how Lua can tell a fresh load apart from the
			// already_loaded event sent by load_video.
			eventMap.put("status", "loaded");
			BL_Events.sendRuntimeEvent("DorlebexEvent", eventMap);
		}
		
		@Override
		public void onLoadFailed() {

			print_debug("onLoadFailed");

			Map<String, String> eventMap = new HashMap<>();
			eventMap.put("provider", "dorlebex");
			eventMap.put("type", "rewardedVideo");
			eventMap.put("status", "failed");
			BL_Events.sendRuntimeEvent("DorlebexEvent", eventMap);
		}
		
		@Override
		public void onNoOffers() {

			print_debug("onNoOffers");

			Map<String, String> eventMap = new HashMap<>();
			eventMap.put("provider", "dorlebex");
			eventMap.put("type", "rewardedVideo");
			// Kept separate from "failed", so Lua can tell an empty ad response from an error.
			eventMap.put("status", "noads");
			BL_Events.sendRuntimeEvent("DorlebexEvent", eventMap);
		}
	}
	
	//==================================================== is_video_loaded
	private class is_video_loaded implements NamedJavaFunction {

		@Override
		public String getName(){return "is_video_loaded";}
		
		@Override
		public int invoke(final LuaState L) {

			print_debug("is_video_loaded");

			boolean loaded = false;
			// Before the first load_video the field is null, so this returns false instead of
			// failing.
			if ( rewarded_video != null )
			{
				loaded = rewarded_video.isLoaded();
			}

			print_debug("loaded: " + loaded);

			L.pushBoolean(loaded);
				
			return 1;
		}		
	}

	//==================================================== show_video
	private class show_video implements NamedJavaFunction {

		@Override
		public String getName(){return "show_video";}
	
		@Override
		public int invoke(final LuaState L) {

			print_debug("show_video");

			if ( rewarded_video == null )
			{
				// Returns false when no video object exists yet, and otherwise returns whether an
				// ad was ready and show was called; the display itself is reported later through
				// the displayed and closed events.
				L.pushBoolean(false);
			}
			else
			{
				boolean loaded = rewarded_video.isLoaded();
				print_debug("loaded: " + loaded);

				if ( loaded )
				{
					rewarded_video.show();
				}

				L.pushBoolean(loaded);
			}
			
			return 1;
		}		
	}
	
	/**
	 * Created once by load_video and reused afterwards, so the listeners attached at creation
	 * serve every later load.
	 */
	private DorlebexInterstitial rewarded_video;
	
	//==================================================== load_video
	private class load_video implements NamedJavaFunction {

		@Override
		public String getName(){return "load_video";}
		
		@Override
		public int invoke(final LuaState L) {

			print_debug("load_video");

			CoronaActivity activity = CoronaEnvironment.getCoronaActivity();
			if ( activity == null )
			{
				print_debug("No activity");
				L.pushBoolean(false);
			} 
			else 
			{
				if ( rewarded_video == null )
				{
					print_debug("create new rewarded_video");
					// Only this object gets the rewarded listener, so reward and started events
					// exist only for type rewardedVideo.
					rewarded_video = new DorlebexInterstitial(activity, DorlebexInterstitial.AD_TYPE.REWARDED_VIDEO);
					rewarded_video.setOnInterstitialEventListener(new rewardedVideoAdListener());
					rewarded_video.setOnInterstitialRewardedEventListener(new rewardedVideoAdCompleteListener());
				}

				// When an ad is already loaded, no new request is made. Instead a loaded event is
				// sent right away with info already_loaded, so a script waiting for "loaded" still
				// gets one; calling load_video twice gives one loaded event from onReady, then one
				// with the info key.
				if ( rewarded_video.isLoaded() )
				{
					print_debug("already loaded");
					Map<String, String> eventMap = new HashMap<>();
					eventMap.put("provider", "dorlebex");
					eventMap.put("type", "rewardedVideo");
					eventMap.put("status", "loaded");
					eventMap.put("info", "already_loaded");
					BL_Events.sendRuntimeEvent("DorlebexEvent", eventMap);
				}
				else
				{
					print_debug("load new rewardedVideo");
					rewarded_video.loadAd();
				}
				
				// True only means the request was accepted; success or failure arrives later as a
				// DorlebexEvent with type rewardedVideo.
				L.pushBoolean(true);
			}
				
			return 1;
		}		
	}
	
	//==================================================== interstitialAdListener
	private class interstitialAdListener implements BaseInterstitial.IOnInterstitialEventListener {

		/**
		 * Mirrors the rewarded video lifecycle mapping with type "interstitial" and no reward
		 * callbacks.
		 */
		@Override
		public void onClosed() {

			print_debug("onClosed");

			Map<String, String> eventMap = new HashMap<>();
			eventMap.put("provider", "dorlebex");
			eventMap.put("type", "interstitial");
			eventMap.put("status", "closed");
			BL_Events.sendRuntimeEvent("DorlebexEvent", eventMap);
		}
		
		@Override
		public void onOpened() {

			print_debug("onOpened");

			Map<String, String> eventMap = new HashMap<>();
			eventMap.put("provider", "dorlebex");
			eventMap.put("type", "interstitial");
			eventMap.put("status", "displayed");
			BL_Events.sendRuntimeEvent("DorlebexEvent", eventMap);
		}
		
		@Override
		public void onReady() {

			print_debug("onReady");

			Map<String, String> eventMap = new HashMap<>();
			eventMap.put("provider", "dorlebex");
			eventMap.put("type", "interstitial");
			eventMap.put("status", "loaded");
			BL_Events.sendRuntimeEvent("DorlebexEvent", eventMap);
		}
		
		@Override
		public void onLoadFailed() {

			print_debug("onLoadFailed");

			Map<String, String> eventMap = new HashMap<>();
			eventMap.put("provider", "dorlebex");
			eventMap.put("type", "interstitial");
			eventMap.put("status", "failed");
			BL_Events.sendRuntimeEvent("DorlebexEvent", eventMap);
		}
		
		@Override
		public void onNoOffers() {

			print_debug("onNoOffers");

			Map<String, String> eventMap = new HashMap<>();
			eventMap.put("provider", "dorlebex");
			eventMap.put("type", "interstitial");
			eventMap.put("status", "noads");
			BL_Events.sendRuntimeEvent("DorlebexEvent", eventMap);
		}
	}
	
	//==================================================== is_interstitial_loaded
	private class is_interstitial_loaded implements NamedJavaFunction {

		@Override
		public String getName(){return "is_interstitial_loaded";}
		
		@Override
		public int invoke(final LuaState L) {

			print_debug("is_interstitial_loaded");

			boolean loaded = false;
			// Returns false until load_interstitial has created the object and the SDK reports it
			// loaded.
			if ( interstitial != null )
			{
				loaded = interstitial.isLoaded();
			}

			print_debug("loaded: " + loaded);

			L.pushBoolean(loaded);
				
			return 1;
		}
	}
		
	/**
	 * Created lazily by load_interstitial and reused; read by show_interstitial and
	 * is_interstitial_loaded, which both treat null as not loaded.
	 */
	private DorlebexInterstitial interstitial;

	//==================================================== show_interstitial
	private class show_interstitial implements NamedJavaFunction {

		@Override
		public String getName(){return "show_interstitial";}
	
		@Override
		public int invoke(final LuaState L) {

			print_debug("show_interstitial");

			if ( interstitial == null )
			{
				L.pushBoolean(false);
			}
			else
			{
				// Show is attempted only when loaded, and the pushed boolean tells Lua whether it
				// was attempted.
				final boolean loaded = interstitial.isLoaded();
				print_debug("loaded: " + loaded);
				
				if ( loaded )
				{
					interstitial.show();
				}
				
				L.pushBoolean(loaded);
			}
			
			return 1;
		}		
	}
	
	//==================================================== load_interstitial
	private class load_interstitial implements NamedJavaFunction {

		@Override
		public String getName(){return "load_interstitial";}
		
		@Override
		public int invoke(final LuaState L) {

			print_debug("load_interstitial");

			CoronaActivity activity = CoronaEnvironment.getCoronaActivity();
			if ( activity == null )
			{
				print_debug("No activity");
				L.pushBoolean(false);
			} 
			else 
			{
				if ( interstitial == null )
				{
					print_debug("create new interstitial");
					// Created with the INTERSTITIAL ad type and only the lifecycle listener
					// attached.
					interstitial = new DorlebexInterstitial(activity, DorlebexInterstitial.AD_TYPE.INTERSTITIAL);
					interstitial.setOnInterstitialEventListener(new interstitialAdListener());
				}

				// Same as load_video: an ad that is already loaded triggers an immediate loaded
				// event with info already_loaded instead of a new request.
				if ( interstitial.isLoaded() )
				{
					print_debug("already loaded");
					Map<String, String> eventMap = new HashMap<>();
					eventMap.put("provider", "dorlebex");
					eventMap.put("type", "interstitial");
					eventMap.put("status", "loaded");
					eventMap.put("info", "already_loaded");
					BL_Events.sendRuntimeEvent("DorlebexEvent", eventMap);
				}
				else
				{
					print_debug("load new interstitial");
					interstitial.loadAd();
				}
				
				// True only means the request was accepted; the result comes as a DorlebexEvent with
				// type interstitial.
				L.pushBoolean(true);
			}
				
			return 1;
		}		
	}
		
	/**
	 * Assigned only inside a runnable posted by load_panel and read only inside runnables from
	 * show_panel and hide_panel, so every access to it happens on the UI thread.
	 */
	private PanelView panel;

	//==================================================== panelListener
	private class panelListener implements IOnPanelViewEventListener {
		
		/**
		 * Panel callbacks are only logged; no runtime event reaches Lua for them.
		 */
		@Override
		public void onPanelViewCollapsed() {

			print_debug("onPanelViewCollapsed");
		}
		
		@Override
		public void onPanelViewExpanded() {

			print_debug("onPanelViewExpanded");
		}
		
		@Override
		public void onPanelReady() {

			print_debug("onPanelReady");
		}
	}

	//==================================================== hide_panel
	private class hide_panel implements NamedJavaFunction {

		@Override
		public String getName(){return "hide_panel";}
	
		@Override
		public int invoke(final LuaState L) {

			print_debug("hide_panel");

			CoronaActivity activity = CoronaEnvironment.getCoronaActivity();
			if ( activity == null )
			{
				print_debug("No activity");
				L.pushBoolean(false);
			}
			else 
			{
				// The work is posted to the UI thread, so the true pushed below means only that it
				// was queued; it is still true when no panel exists.
				activity.runOnUiThread(new Runnable() {
					public void run() {

						if ( panel != null ) 
						{
							// An expanded panel is collapsed before it is hidden, so it does not
							// stay expanded while invisible.
							if ( panel.getIsPanelViewExpanded() )
							{
								panel.collapsePanelView();
							}

							panel.setVisibility(View.GONE);
						}
					}
				});
				
				L.pushBoolean(true);
			}
			
			return 1;
		}		
	}
	
	//==================================================== show_panel
	private class show_panel implements NamedJavaFunction {

		@Override
		public String getName(){return "show_panel";}
	
		@Override
		public int invoke(final LuaState L) {

			print_debug("show_panel");

			// Optional: a missing argument means false. It is final so the runnable can capture
			// it.
			final boolean expand = L.checkBoolean(1, false);
			
			CoronaActivity activity = CoronaEnvironment.getCoronaActivity();
			if ( activity == null )
			{
				print_debug("No activity");
				L.pushBoolean(false);
			}
			else 
			{
				activity.runOnUiThread(new Runnable() {
					public void run() {

						if ( panel != null ) 
						{
							panel.setVisibility(View.VISIBLE);
							// Expands only when asked and not already expanded; show_panel(false)
							// never collapses an expanded panel.
							if ( expand && !panel.getIsPanelViewExpanded() )
							{
								panel.expandPanelView();
							}
						}
					}
				});
				
				L.pushBoolean(true);
			}

			return 1;
		}		
	}
		
	//==================================================== load_panel
	private class load_panel implements NamedJavaFunction {

		@Override
		public String getName(){return "load_panel";}
		
		@Override
		public int invoke(final LuaState L) {

			print_debug("load_panel");

			// Both arguments are optional and default to "bottom" and "left".
			String position_param = L.checkString(1, "bottom");
			String handle_param = L.checkString(2, "left");
			
			final PANEL_TYPE position;
			// The default label falls through to the bottom case, so any unknown string, such as
			// "middle", gives BOTTOM.
			switch ( position_param )
			{
				default:
				case "bottom": position = PANEL_TYPE.BOTTOM; break;
				case "top": position = PANEL_TYPE.TOP; break;
			}
			
			final HANDLE_POSITION handle_position;
			// Unknown values fall through to the left case, so "side" gives START, as "left" does;
			// "right" maps to END and "none" to NONE.
			switch ( handle_param )
			{
				default:
				case "left": handle_position = HANDLE_POSITION.START; break;
				case "center": handle_position = HANDLE_POSITION.CENTER; break;
				case "right": handle_position = HANDLE_POSITION.END; break;
				case "none": handle_position = HANDLE_POSITION.NONE; break;
			}

			final CoronaActivity activity = CoronaEnvironment.getCoronaActivity();
			if ( activity == null )
			{
				print_debug("No activity");
				L.pushBoolean(false);
			} 
			else 
			{
				// The panel is built only when none exists, so the first call's position and
				// handle stay in force: load_panel("top") followed by load_panel("bottom") leaves
				// the panel at the top.
				activity.runOnUiThread(new Runnable() {
					public void run() {

						if ( panel == null )
						{
							print_debug("create new panel");
							panel = new PanelView(activity);
							panel.setOnPanelViewEventListener(new panelListener());
							panel.setPanelConfiguration(position, handle_position);

							// The panel goes into Corona's overlay view, which is layered over the
							// app's rendered content.
							FrameLayout layout = activity.getOverlayView();

							if ( panel != null )
							{
								layout.addView(panel);
							}
						}
					}
				});

				// Pushed before the posted runnable has run, so true does not confirm that the
				// panel exists yet.
				L.pushBoolean(true);
			}
				
			return 1;
		}		
	};
		
	//==================================================== initListener
	private class initListener implements SDKEventListener {
		
		/**
		 * Init results are only printed when debug_mode is on; no event is sent to Lua.
		 */
		@Override
		public void onInitSuccess() {
			
			print_debug("init success");
		}
		
		@Override
		public void onInitError(String error) {

			print_debug("init failed: " + error);
		}
	}
	
	//==================================================== init
	private class init implements NamedJavaFunction {

		@Override
		public String getName(){return "init";}
		
		@Override
		public int invoke(final LuaState L) {

			print_debug("init");

			// Missing arguments become empty strings, which are passed to the SDK as they are.
			final String publisher_id = L.checkString(1, "");
			final String security_token = L.checkString(2, "");

			CoronaActivity activity = CoronaEnvironment.getCoronaActivity();
			if ( activity == null )
			{
				print_debug("No activity");
				L.pushBoolean(false);
			} 
			else 
			{
				// the security token is not written to the log
				print_debug("Init with id: " + publisher_id);

				// The listener is set before initialize, so a callback fired during initialization
				// already has a receiver. The true pushed below reports only that initialize was
				// called, not that it succeeded.
				DorlebexSDK.setSDKListener(new initListener());
				DorlebexSDK.initialize(activity, publisher_id, security_token);

				L.pushBoolean(true);
			}
				
			return 1;
		}
	}
}

//------------------------------------------------------------
// EOF
//------------------------------------------------------------
