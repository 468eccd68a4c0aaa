/*
 * Exposes the Vungle ad SDK to Lua as a library of named functions for initializing with an app
 * id, loading, checking and showing interstitial and rewarded video placements, plus a debug
 * switch. Lua calls arrive on the Lua thread, SDK calls are posted to the activity's UI thread,
 * and Lua gets back a boolean that only says whether a request was posted or an ad was playable.
 * The placements map, filled by the two load functions, tags each placement id with its ad type.
 * The SDK listener installed after a successful init reads that map to turn SDK callbacks into
 * VungleEvent maps. Runtime lifecycle hooks forward pause, resume and exit to the SDK.
 */
package plugin.bubadu.lib_ads.vungle;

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
import com.vungle.publisher.AdConfig;
import com.vungle.publisher.VungleAdEventListener;
import com.vungle.publisher.VungleInitListener;
import com.vungle.publisher.VunglePub;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

@SuppressWarnings("WeakerAccess")
public class LuaLoader implements JavaFunction, CoronaRuntimeListener {
    private static final String PLUGIN_VERSION = "plugin.bubadu.lib_ads.vungle 1.01";
    /**
     * Prefix for every line written by print_debug.
     */
    private static final String TAG = "plugin.vungle 1.01";

    /**
     * Stays false until Lua calls SetDebugMode(true), so all print_debug output is silent by
     * default.
     */
    private boolean debug_mode = false;
    /**
     * Maps placement id to "rewardedVideo" or "interstitial". The first load call for an id
     * decides its type, so loading the same id later with the other load function keeps the first
     * type. Ids never passed to a load function are absent, and the listener sends no events for
     * them.
     */
    private  HashMap<String, String> placements = new HashMap<String, String>();

    /**
     * One shared SDK singleton used by every function and callback in this class.
     */
    final VunglePub vunglePub = VunglePub.getInstance();
    /**
     * Stays null until the init success callback stores the SDK's global config, and both show
     * functions pass whatever it holds at that moment to playAd.
     */
    private AdConfig globalAdConfig;
    /**
     * Released through CoronaLua.deleteRef and reset to -1 in onExiting.
     */
    @SuppressWarnings("CanBeFinal")
    private int fListener = -1;

    /**
     * Registering here makes the runtime call the lifecycle hooks below on this instance.
     */
    public LuaLoader() {
        CoronaEnvironment.addRuntimeListener(this);
    }

    private void print_debug(String msg){
        if (debug_mode)System.out.println(TAG +  ": " + msg);
    }


    /**
     * Called when Lua requires the plugin: argument 1 is the library name, the functions are
     * registered under that name, and returning 1 tells Lua that one result is on the stack.
     */
    public int invoke(LuaState L) {
        NamedJavaFunction[] luaFunctions = new NamedJavaFunction[] {
                new init(),

                new show_interstitial(),
                new load_interstitial(),
                new is_interstitial_loaded(),

                new load_video(),
                new show_video(),
                new is_video_loaded(),

                new SetDebugMode()
        };

        String libName = L.toString( 1 );
        L.register(libName,    luaFunctions);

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
        // The SDK pause is posted to the UI thread, and without an activity it is skipped with
        // only a debug line.
        CoronaActivity activity = CoronaEnvironment.getCoronaActivity();
        if (activity == null) {
            print_debug("No activity");
        }
        else {
            activity.runOnUiThread(new Runnable() {
                public void run() {
                    vunglePub.onPause();
                }
            });
        }
    }

    @Override
    public void onResumed(CoronaRuntime runtime) {
        print_debug("onResumed");
        // Mirrors onSuspended, posting the SDK resume to the UI thread when an activity exists.
        CoronaActivity activity = CoronaEnvironment.getCoronaActivity();
        if (activity == null) {
            print_debug("No activity");
        }
        else {
            activity.runOnUiThread(new Runnable() {
                public void run() {
                    vunglePub.onResume();
                }
            });
        }
    }

    @Override
    public void onExiting(CoronaRuntime runtime) {
        print_debug("onExiting");
        // Get the activity.
        CoronaActivity activity = CoronaEnvironment.getCoronaActivity();
        if (activity == null) {
            print_debug("No activity");
        }
        else {
            // Clearing the SDK listeners on the UI thread stops ad callbacks from sending events
            // while the runtime shuts down.
            activity.runOnUiThread(new Runnable() {
                public void run() {
                    vunglePub.clearEventListeners();
                }
            });
        }

        // Runs on the calling thread regardless of whether an activity was found.
        CoronaLua.deleteRef(runtime.getLuaState(), fListener);
        fListener = -1;
    }


    private class SetDebugMode implements NamedJavaFunction {
        @Override
        public String getName() {
            return "SetDebugMode";
        }
        @Override
        public int invoke(LuaState L) {
            // checkBoolean raises a Lua error if argument 1 is not a boolean, leaving the flag
            // unchanged.
            debug_mode = L.checkBoolean(1);
            return 0;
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
        // A missing argument becomes the empty string, which is passed to the SDK as the placement
        // id.
        String placement_id = L.checkString(1, "");
        // Queried directly on the Lua thread, not posted to the UI thread.
        boolean loaded = vunglePub.isAdPlayable(placement_id);
        print_debug("loaded: "+loaded);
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
        public int invoke(final LuaState L) {
            print_debug("show_video");
            final String placement_id = L.checkString(1, "");
            final CoronaActivity activity = CoronaEnvironment.getCoronaActivity();
            if (activity == null) {
                print_debug("No activity");
                L.pushBoolean(false);
            }
            else {
                // Playability is checked before posting, so true means playAd was queued and false
                // means there is no activity or nothing loaded. Start, end and error outcomes
                // arrive later as VungleEvent messages from the listener.
                if (vunglePub.isAdPlayable(placement_id)) {
                    activity.runOnUiThread(new Runnable() {
                        public void run() {
                            vunglePub.playAd(placement_id, globalAdConfig);
                        }
                    });
                    L.pushBoolean(true);
                } else {
                    L.pushBoolean(false);
                }
            }
            return 1;
        }
    }

    private class load_video implements NamedJavaFunction {
        @Override
        public String getName() {
            return "load_video";
        }
        @Override
        public int invoke(final LuaState L) {
            print_debug("load_video");
            final String placement_id = L.checkString(1, "");
            // Records this id as a rewarded video before anything else, even if no activity
            // exists, so later callbacks for it are reported with that type.
            if (!placements.containsKey(placement_id)){
                placements.put(placement_id, "rewardedVideo");
            }
            final CoronaActivity activity = CoronaEnvironment.getCoronaActivity();
            if (activity == null) {
                print_debug("No activity");
                L.pushBoolean(false);
            }
            else {
                activity.runOnUiThread(new Runnable() {
                    public void run() {
                        // Checked on the UI thread. If the ad is already playable, a loaded event
                        // with info already_loaded is sent at once; otherwise loadAd runs and the
                        // listener's availability callback reports loaded later, so Lua receives a
                        // loaded event in both cases.
                        if (vunglePub.isAdPlayable(placement_id)) {//already loaded
                            print_debug("already loaded");
                            Map<String, String> params = new HashMap<String, String>();
                            params.put("provider", "vungle");
                            params.put("type", "rewardedVideo");
                            params.put("status", "loaded");
                            params.put("info", "already_loaded");
                            BL_Events.sendRuntimeEvent("VungleEvent", params);
                        } else {//load new
                            print_debug("load new rewarded video");
                            vunglePub.loadAd(placement_id);
                        }
                    }
                });
                // True only means the load request was posted, not that an ad loaded.
                L.pushBoolean(true);
            }
            return 1;
        }
    }

    /**
     * Installed only by a successful init. Each callback looks up the placement's type and sends a
     * VungleEvent map with provider, type and status keys, and does nothing for placements missing
     * from the map.
     */
    private class interstitialAdListener implements VungleAdEventListener {
        @Override
        public void onAdEnd(final String placementReferenceId, final boolean wasSuccessfulView,
                            final boolean wasCallToActionClicked) {
            print_debug("onAdEnd " + placementReferenceId + " finished " + wasSuccessfulView +
                    " clicked: " + wasCallToActionClicked);

            String ad_type = placements.get(placementReferenceId);
            if (ad_type != null) {
                Map<String, String> params = new HashMap<String, String>();
                params.put("provider", "vungle");
                params.put("type", ad_type);

                // The identity comparison matches because the map only ever holds the two literals
                // put by the load functions.
                if (ad_type == "rewardedVideo"){
                    // Example: a rewarded video watched to the end sends provider=vungle,
                    // type=rewardedVideo, status=show_video_finished; a skipped one sends
                    // show_video_aborted. An interstitial end always sends closed.
                    if (wasSuccessfulView){
                        params.put("status", "show_video_finished");
                    }else{
                        params.put("status", "show_video_aborted");
                    }
                }else if (ad_type == "interstitial"){
                    params.put("status", "closed");
                }
                BL_Events.sendRuntimeEvent("VungleEvent", params);

                // A click is reported as a second, separate event after the end event, carrying
                // the same type.
                if (wasCallToActionClicked){
                    Map<String, String> clickParams = new HashMap<String, String>();
                    clickParams.put("provider", "vungle");
                    clickParams.put("type", ad_type);
                    clickParams.put("status", "clicked");
                    BL_Events.sendRuntimeEvent("VungleEvent", clickParams);
                }
            }
        }

        @Override
        public void onAdStart(final String placementReferenceId) {
            print_debug("onAdStart " + placementReferenceId);
            String ad_type = placements.get(placementReferenceId);
            if (ad_type != null) {
                Map<String, String> params = new HashMap<String, String>();
                params.put("provider", "vungle");
                params.put("type", ad_type);
                // Rewarded videos report show_video_started and interstitials report opened.
                if (ad_type == "rewardedVideo") {
                    params.put("status", "show_video_started");
                }else if (ad_type == "interstitial"){
                    params.put("status", "opened");
                }
                BL_Events.sendRuntimeEvent("VungleEvent", params);
            }
        }

        @Override
        public void onUnableToPlayAd(final String placementReferenceId, final String reason) {
            print_debug("onUnableToPlayAd " + placementReferenceId + " " + reason);
            String ad_type = placements.get(placementReferenceId);
            if (ad_type != null) {
                Map<String, String> params = new HashMap<String, String>();
                params.put("provider", "vungle");
                params.put("type", ad_type);
                // The SDK's reason text is forwarded as info, with status show_video_error or
                // error depending on the type.
                params.put("info", reason);
                if (ad_type == "rewardedVideo") {
                    params.put("status", "show_video_error");
                }else if (ad_type == "interstitial"){
                    params.put("status", "error");
                }
                BL_Events.sendRuntimeEvent("VungleEvent", params);
            }
        }

        @Override
        public void onAdAvailabilityUpdate(final String placementReferenceId,
                                           final boolean isAdAvailable) {
            print_debug("onAdAvailabilityUpdate " + placementReferenceId + " loaded " + isAdAvailable);
            String ad_type = placements.get(placementReferenceId);
            // Only gains in availability are reported; an update with isAdAvailable false sends
            // nothing.
            if (ad_type != null && isAdAvailable) {
                Map<String, String> params = new HashMap<String, String>();
                params.put("provider", "vungle");
                params.put("type", ad_type);
                params.put("status", "loaded");
                BL_Events.sendRuntimeEvent("VungleEvent", params);
            }
        }

    }

/**
 * Same check as is_video_loaded; the placement's type plays no part in the answer.
 */
private class is_interstitial_loaded implements NamedJavaFunction {
    @Override
    public String getName() {
        return "is_interstitial_loaded";
    }
    @Override
    public int invoke(LuaState L) {
        print_debug("is_interstitial_loaded");
        String placement_id = L.checkString(1, "");
        boolean loaded = vunglePub.isAdPlayable(placement_id);
        print_debug("loaded: "+loaded);
        L.pushBoolean(loaded);
        return 1;
    }
}

    /**
     * Same flow as show_video; the returned boolean means playAd was queued, and the listener
     * reports opened, closed or error later.
     */
    private class show_interstitial implements NamedJavaFunction {
        @Override
        public String getName() {
            return "show_interstitial";
        }
        @Override
        public int invoke(final LuaState L) {
            print_debug("show_interstitial");
            final String placement_id = L.checkString(1, "");
            final CoronaActivity activity = CoronaEnvironment.getCoronaActivity();
            if (activity == null) {
                print_debug("No activity");
                L.pushBoolean(false);
            }
            else {
                if (vunglePub.isAdPlayable(placement_id)) {
                    activity.runOnUiThread(new Runnable() {
                        public void run() {
                            vunglePub.playAd(placement_id, globalAdConfig);
                        }
                    });
                    L.pushBoolean(true);
                } else {
                    L.pushBoolean(false);
                }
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
        public int invoke(final LuaState L) {
            print_debug("load_interstitial");
            final String placement_id = L.checkString(1, "");
            // Tags the id as interstitial unless a load call has already given it a type.
            if (!placements.containsKey(placement_id)){
                placements.put(placement_id, "interstitial");
            }
            final CoronaActivity activity = CoronaEnvironment.getCoronaActivity();
            if (activity == null) {
                print_debug("No activity");
                L.pushBoolean(false);
            }
            else {
                activity.runOnUiThread(new Runnable() {
                    public void run() {
                        // As in load_video, an already playable ad gets an immediate loaded event
                        // with info already_loaded, otherwise loadAd runs and availability is
                        // reported by the listener.
                        if (vunglePub.isAdPlayable(placement_id)) {//already loaded
                            print_debug("already loaded");
                            Map<String, String> params = new HashMap<String, String>();
                            params.put("provider", "vungle");
                            params.put("type", "interstitial");
                            params.put("status", "loaded");
                            params.put("info", "already_loaded");
                            BL_Events.sendRuntimeEvent("VungleEvent", params);
                        } else {//load new
                            print_debug("load new interstitial");
                            vunglePub.loadAd(placement_id);
                        }
                    }
                });
                L.pushBoolean(true);
            }
            return 1;
        }
    }

private class init implements NamedJavaFunction {
    @Override
    public String getName() {
        return "init";
    }
    @Override
    public int invoke(final LuaState L) {
        print_debug("init");
        // Argument 1 is the app id, defaulting to the empty string when absent.
        final String app_id = L.checkString(1, "");
        final ArrayList<String> placements_id_list = new ArrayList<String>();
        try {
            int i = 2;
            // Argument 2 must be a table. checkType throws if it is not, the catch below prints
            // the stack trace, and init then returns no results to Lua.
            L.checkType(i, LuaType.TABLE);
            // pushNil seeds the traversal; each next call replaces the key with the next key/value
            // pair, and pop(1) at the end removes only the value so the key is left for the
            // following step.
            L.pushNil();
            while (L.next(i)) {
                String keyName = null;
                String valueString = null;
                switch (L.type(-2)) {
                    case STRING: keyName = L.toString(-2); break;
                    // Numeric keys become strings such as "1" or "2"; keys are used only in debug
                    // output, while values become the placement ids.
                    case NUMBER: keyName = Integer.toString(L.toInteger(-2)); break;
                    default: break;
                }
                if (keyName != null) {
                    switch (L.type(-1)) {
                        case STRING: valueString = L.toString(-1); break;
                        // Non-string values become empty and are skipped. Example: the table {"abc
                        // ", 5, ""} yields the single id "abc" after trimming.
                        default: valueString = ""; break;
                    }
                    if (valueString == null) valueString = "";
                    if (!valueString.equals("")) {
                        print_debug("add_placement ["+keyName+"] = "+valueString);
                        placements_id_list.add(valueString.trim());
                    }
                }
                L.pop(1);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            return 0;
        }
        final CoronaActivity activity = CoronaEnvironment.getCoronaActivity();
        if (activity == null) {
            print_debug("No activity");
            L.pushBoolean(false);
        }
        else {
            print_debug("Init with ap_id: "+app_id);
            // The SDK takes an array, so the collected ids are copied into one of exact size.
            final String[] placements_ids = new String[placements_id_list.size()];
            placements_id_list.toArray(placements_ids);

            final VungleInitListener initListener = new VungleInitListener() {
                @Override
                public void onSuccess() {
                    print_debug("init success");
                    // The global config is captured and the event listener installed only on
                    // success, so without a successful init no VungleEvent comes from ad
                    // callbacks.
                    globalAdConfig = vunglePub.getGlobalAdConfig();
                    vunglePub.clearAndSetEventListeners(new interstitialAdListener());
                }
                @Override
                public void onFailure(Throwable e) {
                    // A failure is only logged; Lua already received true when the init was
                    // posted.
                    print_debug("init failed "+ e.getMessage());
                }
            };

            activity.runOnUiThread(new Runnable() {
                public void run() {
                    vunglePub.init(activity, app_id, placements_ids, initListener);
                }
            });

            // True means init was posted to the UI thread, not that it succeeded.
            L.pushBoolean(true);
        }
        return 1;
    }
}

}
