/*
 * Exposes an ad SDK's interstitial and rewarded video ads to Corona Lua scripts as a table of
 * seven functions. Each function reads its arguments on the Lua thread, posts the SDK work to the
 * activity's UI thread, and returns at once with a boolean that only says whether an activity
 * existed. The load functions lazily create one handler per ad kind, keep it in a shared field and
 * reuse it on later calls. They attach listeners that report each SDK outcome as a "MobvistaEvent"
 * runtime event carrying provider, type, status and sometimes info. The show functions act only on
 * a handler that a load call has already created.
 */
package plugin.bubadu.lib_ads.mobvista;

import android.content.Context;

import com.ansca.corona.CoronaActivity;
import com.ansca.corona.CoronaEnvironment;
import com.ansca.corona.CoronaLua;
import com.ansca.corona.CoronaRuntime;
import com.ansca.corona.CoronaRuntimeListener;
import com.bubadu.utils.BL_Events;
import com.mobvista.msdk.MobVistaSDK;
import com.mobvista.msdk.out.InterstitialListener;
import com.mobvista.msdk.out.MVInterstitialHandler;
import com.mobvista.msdk.out.MVRewardVideoHandler;
import com.mobvista.msdk.out.MobVistaSDKFactory;
import com.mobvista.msdk.out.RewardVideoListener;
import com.naef.jnlua.JavaFunction;
import com.naef.jnlua.LuaState;
import com.naef.jnlua.NamedJavaFunction;

import java.util.HashMap;
import java.util.Map;

@SuppressWarnings("WeakerAccess")
public class LuaLoader implements JavaFunction, CoronaRuntimeListener {
    /**
     * Prefix for every line that print_debug writes.
     */
    private static final String TAG = "plugin.mobvista 1.02";
    private static final String PLUGIN_VERSION =  "plugin.bubadu.lib_ads.mobvista 1.02";
    /**
     * Lua registry reference for a listener; it starts as REFNIL and is released and reset in
     * onExiting.
     */
    private int     fListener   = CoronaLua.REFNIL;
    /**
     * Null until the first load_interstitial runnable runs on the UI thread; from then on it is
     * shared by show_interstitial and all later loads.
     */
    private MVInterstitialHandler interstitial;
    /**
     * Null until the first load_video runnable runs on the UI thread; show_video and
     * is_video_loaded both read it.
     */
    private MVRewardVideoHandler rewarded_video;
	/**
	 * Written from Lua by SetDebugMode and read by print_debug, which is also called from the
	 * UI-thread runnables and from the SDK listener callbacks.
	 */
	private boolean debug_mode = false;

    /**
     * Registers for runtime lifecycle callbacks so that onExiting can release the registry
     * reference when the runtime shuts down.
     */
    public LuaLoader() {
        CoronaEnvironment.addRuntimeListener(this);
    }
	
	private void print_debug(String msg){
		if (debug_mode){
			System.out.println(TAG + ": " + msg);
		}
	}

    /**
     * Called when Lua requires the plugin; argument 1 is the module name under which the functions
     * are registered.
     */
    @Override
    public int invoke(LuaState L) {
        NamedJavaFunction[] luaFunctions = new NamedJavaFunction[] {
            new init(),
            new show_interstitial(),
            new load_interstitial(),
            new load_video(),
            new show_video(),
            new is_video_loaded(),
            new SetDebugMode()
        };
        final String libName = L.toString(1);
        // Fills a table named libName with the functions; the jnlua register call pushes that
        // table, and return 1 hands it back to require.
        L.register(libName, luaFunctions);
        return 1;
    }

    @Override
    public void onLoaded(CoronaRuntime runtime) {
        this.print_debug("onLoaded");
    }

    @Override
    public void onStarted(CoronaRuntime runtime) {
        this.print_debug("onStarted");
    }

    @Override
    public void onSuspended(CoronaRuntime runtime) {
        this.print_debug("onSuspended");
    }

    @Override
    public void onResumed(CoronaRuntime runtime) {
        this.print_debug("onResumed");
    }

    /**
     * Deletes the registry reference before the Lua state goes away; resetting it to REFNIL means
     * any later delete sees no reference.
     */
    @Override
    public void onExiting(CoronaRuntime runtime) {
        this.print_debug("onExiting");
        CoronaLua.deleteRef( runtime.getLuaState(), fListener );
        fListener = CoronaLua.REFNIL;
    }
	
	
	@SuppressWarnings("WeakerAccess")
	private class SetDebugMode implements NamedJavaFunction {
        @Override
        public String getName() {
            return "SetDebugMode";
        }

        @Override
        public int invoke(LuaState L) {
            // checkBoolean raises a Lua error if argument 1 is not a boolean; nothing is pushed,
            // so the function returns 0 values.
            debug_mode = L.checkBoolean(1);
            return 0;
        }
    }

    private class init implements NamedJavaFunction {

        @Override
        public String getName() {
            return "init";
        }

        @Override
        public int invoke(LuaState L) {
            // A missing or nil argument becomes the empty string instead of an error, so init()
            // with no arguments still reaches the SDK.
            final String app_id = L.checkString(1, "");
            final String api_key = L.checkString(2, "");
			print_debug("init app_id: " + app_id);

            final CoronaActivity activity = CoronaEnvironment.getCoronaActivity();
            // With no activity the SDK is not touched and Lua gets false.
            if (activity == null) {
				print_debug("No activity");
				L.pushBoolean(false);
            }else{
            
                // The runnable runs later on the UI thread, so a true result means only that init
                // was posted, not that the SDK accepted the keys.
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        MobVistaSDK sdk = MobVistaSDKFactory.getMobVistaSDK();

                        Map<String, String> map = sdk.getMVConfigurationMap(app_id, api_key);

                        Context context = CoronaEnvironment.getApplicationContext();
						String package_name = context.getPackageName();
						// Replaces any applicationID entry in the SDK's configuration map with
						// this app's package name before init.
						map.put("applicationID", package_name);

                        sdk.init(map, activity);
                    }
                });

                L.pushBoolean(true);
            }
            return 1;
        }
    }

    /**
     * Maps interstitial callbacks to status values: opened, show_error (with info), loaded, noads,
     * closed and clicked, all with type "interstitial".
     */
    private class interstitialListener implements InterstitialListener {

        @Override
        public void onInterstitialShowSuccess() {
			print_debug("onInterstitialShowSuccess");
			Map<String, String> eventData = new HashMap<String, String>();
			eventData.put("provider", "mobvista");
			eventData.put("type", "interstitial");
			eventData.put("status", "opened");
			BL_Events.sendRuntimeEvent("MobvistaEvent", eventData);
        }

        @Override
        public void onInterstitialShowFail(String errorMsg) {
			print_debug("onInterstitialShowFail errorMsg: " + errorMsg);
			Map<String, String> eventData = new HashMap<String, String>();
			eventData.put("provider", "mobvista");
			eventData.put("type", "interstitial");
			eventData.put("status", "show_error");
			eventData.put("info", errorMsg);
			BL_Events.sendRuntimeEvent("MobvistaEvent", eventData);
        }

        @Override
        public void onInterstitialLoadSuccess() {
			print_debug("onInterstitialLoadSuccess");
			Map<String, String> eventData = new HashMap<String, String>();
			eventData.put("provider", "mobvista");
			eventData.put("type", "interstitial");
			eventData.put("status", "loaded");
			BL_Events.sendRuntimeEvent("MobvistaEvent", eventData);
        }

        @Override
        public void onInterstitialLoadFail(String errorMsg) {
			// The error text appears only in the debug log; the noads event carries no info key,
			// unlike show_error.
			print_debug("onInterstitialLoadFail errorMsg: " + errorMsg);
			Map<String, String> eventData = new HashMap<String, String>();
			eventData.put("provider", "mobvista");
			eventData.put("type", "interstitial");
			eventData.put("status", "noads");
			BL_Events.sendRuntimeEvent("MobvistaEvent", eventData);
        }

        @Override   
        public void onInterstitialClosed() {
			print_debug("onInterstitialClosed");
			Map<String, String> eventData = new HashMap<String, String>();
			eventData.put("provider", "mobvista");
			eventData.put("type", "interstitial");
			eventData.put("status", "closed");
			BL_Events.sendRuntimeEvent("MobvistaEvent", eventData);
        }

        @Override
        public void onInterstitialAdClick() {
			print_debug("onInterstitialAdClick");
			Map<String, String> eventData = new HashMap<String, String>();
			eventData.put("provider", "mobvista");
			eventData.put("type", "interstitial");
			eventData.put("status", "clicked");
			BL_Events.sendRuntimeEvent("MobvistaEvent", eventData);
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

            final CoronaActivity activity = CoronaEnvironment.getCoronaActivity();
            if (activity == null) {
				print_debug("No activity");
				L.pushBoolean(false);
            }else{
            
                // The show call must run on the UI thread; Lua still gets true even when nothing
                // can be shown.
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Before any load_interstitial has run, this does nothing and no event is
                        // sent.
                        if (interstitial != null){
                        	interstitial.show();
                        }
                    }
                });

                L.pushBoolean(true);
            }
			return 1;
        }
    }

    private class load_interstitial implements NamedJavaFunction {

        @Override
        public String getName() {
            return "load_interstitial";
        }

        @Override
        public int invoke(LuaState L) {
            // With no argument the unit id is the empty string and is still passed to the handler.
            final String ad_unit_id = L.checkString(1, "");
			print_debug("load_interstitial ad_unit_id: " + ad_unit_id);

            final CoronaActivity activity = CoronaEnvironment.getCoronaActivity();
            if (activity == null) {
				print_debug("No activity");
				L.pushBoolean(false);
            }else{
            
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The handler is built only once, with the first unit id seen;
                        // load_interstitial("A") followed by load_interstitial("B") reuses the
                        // handler for A and preloads A again.
                        if (interstitial == null){
							print_debug("create MVInterstitialHandler");
                            HashMap<String, Object> properties = new HashMap<String, Object>();
                            properties.put("unit_id", ad_unit_id);

                            interstitial = new MVInterstitialHandler(activity, properties);
                            // A new listener is attached only when the handler is created, so each
                            // handler has one listener and events are not duplicated.
                            interstitial.setInterstitialListener(new interstitialListener());
                        }else{
							print_debug("existing MVInterstitialHandler");
                        }

                        // Both branches end here, so every call starts a preload, and the listener
                        // later sends loaded or noads.
                        interstitial.preload();
                    }
                });

                L.pushBoolean(true);
            }
			return 1;
        }
    }

    /**
     * Maps rewarded video callbacks to status values with type "rewardedVideo": loaded, noads,
     * show_video_error (with info), show_video_started, show_video_finished or show_video_aborted,
     * and clicked.
     */
    private class rewardedVideoListener implements RewardVideoListener {

        @Override
        public void onVideoLoadSuccess(String unitId) {
			print_debug("rewarded onVideoLoadSuccess");
			Map<String, String> eventData = new HashMap<String, String>();
			eventData.put("provider", "mobvista");
			eventData.put("type", "rewardedVideo");
			eventData.put("status", "loaded");
			BL_Events.sendRuntimeEvent("MobvistaEvent", eventData);
        }

        @Override
        public void onVideoLoadFail(String errorMsg) {
			// The failure message is neither logged nor sent; Lua sees only noads.
			print_debug("rewarded onVideoLoadFail");
			Map<String, String> eventData = new HashMap<String, String>();
			eventData.put("provider", "mobvista");
			eventData.put("type", "rewardedVideo");
			eventData.put("status", "noads");
			BL_Events.sendRuntimeEvent("MobvistaEvent", eventData);
        }

        @Override
        public void onShowFail(String errorMsg) {
			print_debug("rewarded onShowFail: " + errorMsg);
			Map<String, String> eventData = new HashMap<String, String>();
			eventData.put("provider", "mobvista");
			eventData.put("type", "rewardedVideo");
			eventData.put("status", "show_video_error");
			eventData.put("info", errorMsg);
			BL_Events.sendRuntimeEvent("MobvistaEvent", eventData);
        }

        @Override
        public void onAdShow() {
			print_debug("rewarded onAdShow");
			Map<String, String> eventData = new HashMap<String, String>();
			eventData.put("provider", "mobvista");
			eventData.put("type", "rewardedVideo");
			eventData.put("status", "show_video_started");
			BL_Events.sendRuntimeEvent("MobvistaEvent", eventData);
        }

        /**
         * The reward name and amount reach only the debug log; Lua tells a rewarded view apart
         * only by status show_video_finished.
         */
        @Override
        public void onAdClose(boolean isCompleteView, String rewardName, float rewardAmount) {
			print_debug("rewarded onAdClose");
			print_debug("reward info: RewardName: " + rewardName + " RewardAmout: " + rewardAmount);

			Map<String, String> eventData = new HashMap<String, String>();
			eventData.put("provider", "mobvista");
			eventData.put("type", "rewardedVideo");
            // A view watched to the end gives show_video_finished; a view closed early gives
            // show_video_aborted.
            if (isCompleteView){
                eventData.put("status", "show_video_finished");
            }else{
                eventData.put("status", "show_video_aborted");
            }
			BL_Events.sendRuntimeEvent("MobvistaEvent", eventData);
        }

        @Override
        public void onVideoAdClicked(String unitId) {
			print_debug("rewarded onVideoAdClicked");

			Map<String, String> eventData = new HashMap<String, String>();
			eventData.put("provider", "mobvista");
			eventData.put("type", "rewardedVideo");
			eventData.put("status", "clicked");
			BL_Events.sendRuntimeEvent("MobvistaEvent", eventData);
        }

    }

    private class load_video implements NamedJavaFunction {

        @Override
        public String getName() {
            return "load_video";
        }

        @Override
        public int invoke(LuaState L) {
            // The unit id defaults to the empty string when the argument is missing or nil.
            final String ad_unit_id = L.checkString(1, "");
			print_debug("load_video ad_unit_id: " + ad_unit_id);

            final CoronaActivity activity = CoronaEnvironment.getCoronaActivity();
            if (activity == null) {
				print_debug("No activity");
				L.pushBoolean(false);
            }else{
            
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
						
						// As with interstitials, only the first unit id creates the handler; later
						// ids are ignored and the existing handler loads again.
						if (rewarded_video == null){
							print_debug("create MVRewardVideoHandler");
                            rewarded_video = new MVRewardVideoHandler(activity, ad_unit_id);
                            // The listener is attached once at creation, so repeated load_video
                            // calls do not stack listeners.
                            rewarded_video.setRewardVideoListener(new rewardedVideoListener());
						}else{
							print_debug("existing MVRewardVideoHandler");
						}

                        rewarded_video.load();
                    }
                });

                L.pushBoolean(true);
            }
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
            // reward_id is handed to the SDK's show call; with no argument it is the empty string.
            final String reward_id = L.checkString(1, "");
			print_debug("show_video reward_id: " + reward_id);

            final CoronaActivity activity = CoronaEnvironment.getCoronaActivity();
            if (activity == null) {
				print_debug("No activity");
				L.pushBoolean(false);
            }else{
            
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The catch covers anything thrown here, including when load_video has not
                        // yet created a handler and rewarded_video is still null; the stack trace
                        // is printed and nothing is shown.
                        try{
                            // If no video is ready, nothing is shown and this code sends no event,
                            // though Lua has already received true.
                            if (rewarded_video.isReady()){
                                rewarded_video.show(reward_id);
                            }
                        } catch (Exception ex){
							ex.printStackTrace();
                        }
                    }
                });

                L.pushBoolean(true);
            }
			return 1;
        }
    }

    private class is_video_loaded implements NamedJavaFunction {

        @Override
        public String getName() {
            return "is_video_loaded";
        }

        @Override
        public int invoke(LuaState L) {
			print_debug("is_video_loaded");

            // A missing activity gives false, which here also means no video is loaded.
            final CoronaActivity activity = CoronaEnvironment.getCoronaActivity();
            if (activity == null) {
				print_debug("No activity");
				L.pushBoolean(false);
            }else{

                // Read directly on the Lua thread, not posted. A call made right after load_video
                // can still see a null handler and return false, because the handler is created
                // later on the UI thread.
                boolean value = false;
                if (rewarded_video != null){
                    value = rewarded_video.isReady();
                }

                L.pushBoolean(value);
            }
			return 1;
        }
    }


}
