/*
 * Exposes an ad SDK to Corona Lua as a library of functions for interstitial, banner and
 * rewarded-video ads, plus debug, test-mode and test-device settings. The invoke method registers
 * the functions under the module name that require passes in. Each function reads its Lua
 * arguments on the calling thread and then posts the SDK work to the activity's UI thread. One ad
 * object of each kind is kept in a field; the first load creates it and later loads reuse it. SDK
 * callbacks become "BelbelixEvent" maps sent through BL_Events, and runtime pause, resume and exit
 * are forwarded to any ad objects that exist.
 */
package plugin.bubadu.lib_ads.belbelix;

import android.content.Context;
import android.support.annotation.NonNull;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import com.ansca.corona.CoronaActivity;
import com.ansca.corona.CoronaEnvironment;
import com.ansca.corona.CoronaLua;
import com.ansca.corona.CoronaRuntime;
import com.ansca.corona.CoronaRuntimeListener;
import com.ansca.corona.CoronaRuntimeTask;
import com.ansca.corona.CoronaRuntimeTaskDispatcher;
import com.belbelix.sdk.Belbelix;
import com.belbelix.sdk.banner.BannerAd;
import com.belbelix.sdk.banner.BannerAdPool;
import com.belbelix.sdk.banner.listeners.BannerAdCallback;
import com.belbelix.sdk.interstitial.InterstitialAd;
import com.belbelix.sdk.interstitial.InterstitialAdPool;
import com.belbelix.sdk.interstitial.listeners.InterstitialAdCallback;
import com.belbelix.sdk.mediation.BannerSize;
import com.belbelix.sdk.mediation.ResponseStatus;
import com.belbelix.sdk.video.VideoAd;
import com.belbelix.sdk.video.VideoAdPool;
import com.belbelix.sdk.video.listeners.VideoAdCallback;
import com.bubadu.utils.BL_Events;
import com.naef.jnlua.JavaFunction;
import com.naef.jnlua.LuaState;
import com.naef.jnlua.LuaType;
import com.naef.jnlua.NamedJavaFunction;

import java.util.HashMap;
import java.util.Map;

/**
 * One instance is created per require. The constructor registers it as a runtime listener, so the
 * lifecycle methods below see the same ad fields that the Lua functions fill.
 */
@SuppressWarnings("unused")
public class LuaLoader implements JavaFunction, CoronaRuntimeListener {
    private static final String PLUGIN_VERSION = "plugin.bubadu.lib_ads.belbelix 1.02";
    /**
     * Prefix for every console line this class prints, whether from print_debug or from
     * list_test_devices.
     */
    private static final String TAG = "plugin.belbelix 1.02";

    /**
     * Gates print_debug output. It starts false, and only SetDebugMode changes it, which also
     * passes the same value to the SDK.
     */
    private boolean debug_mode = false;
    /**
     * Filled by set_test_devices and printed by list_test_devices. Keys are the Lua table keys
     * converted to strings, and values are non-empty strings.
     */
    private HashMap<String, String> test_devices = new HashMap<>();

    public LuaLoader() {
        // Set up this plugin to listen for Corona runtime events to be received by methods
        // onLoaded(), onStarted(), onSuspended(), onResumed(), and onExiting().
        CoronaEnvironment.addRuntimeListener(this);
    }

    /**
     * Writes to standard output only while debug_mode is true, so it is silent by default.
     */
    private void print_debug(String msg){
        if (debug_mode) {
            System.out.println(TAG + ": " + msg);
        }
    }

    // [Lua] require "plugin.library"
    @Override
    public int invoke(LuaState L) {
        // Register this plugin into Lua with the following functions.
        NamedJavaFunction[] luaFunctions = new NamedJavaFunction[] {
                new init(),
                new show_interstitial(),
                new load_interstitial(),
                new is_interstitial_loaded(),
                new is_interstitial_ready(),
                new load_banner(),
                new show_banner(),
                new hide_banner(),
                new load_video(),
                new show_video(),
                new is_video_loaded(),
                new is_video_ready(),

                new SetDebugMode(),
                new set_test_devices(),
                new list_test_devices(),
        };
        // The first argument of invoke is the module name given to require. Registering under it
        // creates the library table, which stays on the stack as the single return value.
        String libName = L.toString( 1 );
        L.register(libName, luaFunctions);


        // Returning 1 indicates that the Lua require() function will return the above Lua library.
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
        // Runs on the runtime side, so the SDK calls are posted to the UI thread where the ad
        // objects are created. Each null check covers an ad kind whose load function has not run
        // yet.
        print_debug("onSuspended");
        // With no activity, nothing is forwarded to the ads.
        final CoronaActivity coronaActivity = CoronaEnvironment.getCoronaActivity();
        if (coronaActivity != null){
            coronaActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if(interstitial != null) {
                        interstitial.onActivityPaused();
                    }
                    if(banner != null) {
                        banner.onActivityPaused();
                    }
                    if(rewarded_video != null) {
                        rewarded_video.onActivityPaused();
                    }
                }
            });
        }
    }

    @Override
    public void onResumed(CoronaRuntime runtime) {
        // Mirrors onSuspended, but calls onActivityResumed on each ad object that exists.
        print_debug("onResumed");
        final CoronaActivity coronaActivity = CoronaEnvironment.getCoronaActivity();
        if (coronaActivity != null){
            coronaActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if(interstitial != null) {
                        interstitial.onActivityResumed();
                    }
                    if(banner != null) {
                        banner.onActivityResumed();
                    }
                    if(rewarded_video != null) {
                        rewarded_video.onActivityResumed();
                    }
                }
            });
        }
    }

    @Override
    public void onExiting(CoronaRuntime runtime) {
        // Forwards destruction of the activity to each existing ad object on the UI thread. After
        // that, the registry reference in the fListener field is released.
        print_debug("onExiting");
        final CoronaActivity coronaActivity = CoronaEnvironment.getCoronaActivity();
        if (coronaActivity != null){
            coronaActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if(interstitial != null) {
                        interstitial.onActivityDestroyed();
                    }
                    if(banner != null) {
                        banner.onActivityDestroyed();
                    }
                    if(rewarded_video != null) {
                        rewarded_video.onActivityDestroyed();
                    }
                }
            });
        }

        // Remove the Lua listener reference.
        CoronaLua.deleteRef(runtime.getLuaState(), fListener);
        // Returns the field to its initial -1, so it no longer holds the released reference.
        fListener = -1;
    }

    private class list_test_devices implements NamedJavaFunction{
        @Override
        public String getName() {
            return "list_test_devices";
        }

        @Override
        public int invoke(LuaState L) {
            // Prints even when debug mode is off, and returns no values to Lua.
            System.out.println(TAG+">>> TEST DEVICES >>>");

            if (test_devices != null) {
                for (Map.Entry<String, String> entry : test_devices.entrySet()) {
                    System.out.println(TAG+": test_device [" + entry.getKey() + "] = " + entry.getValue());
                }
            }

            System.out.println(TAG+"<<< TEST DEVICES <<<");
            return 0;
        }
    }

    private class set_test_devices implements NamedJavaFunction{
        @Override
        public String getName() {
            return "set_test_devices";
        }

        @Override
        public int invoke(LuaState L) {
            try {
                print_debug("set_test_devices");

                // The map is cleared after the argument is checked. A call with a non-table
                // argument keeps it, and the error is caught and printed here rather than raised
                // in Lua.
                int index = 1;
                L.checkType(index, LuaType.TABLE);
                test_devices.clear();
                // A nil key starts the table traversal. Each successful next pushes the key at -2
                // and the value at -1.
                L.pushNil();
                String key;
                while (L.next(index)) {
                    key = null;
                    switch (L.type(-2)) {
                        case STRING:
                            key = L.toString(-2);
                            break;
                        case NUMBER:
                            // Numeric keys become decimal strings. For example, the array-style
                            // table {"a", "b"} stores keys "1" and "2".
                            key = Integer.toString(L.toInteger(-2));
                            break;
                        // Keys that are not strings or numbers leave key null, so the entry is
                        // skipped.
                        default:
                            break;
                    }

                    if (key != null) {
                        String val = "";
                        // Only string values are kept. Any other value type leaves val empty, and
                        // the empty check below drops the entry.
                        switch (L.type(-1)) {
                            case STRING:
                                val = L.toString(-1);
                                break;
                        }
                        if (val == null) {
                            val = "";
                        }
                        if (!val.equals("")) {
                            print_debug("add_test_device [" + key + "] = " + val);
                            test_devices.put(key, val);
                        }
                    }
                    // Pops only the value and keeps the key on the stack, because next needs the
                    // previous key to find the following entry.
                    L.pop(1);
                }
            }
            catch (Exception ex){
                ex.printStackTrace();
            }
            return 0;
        }
    }

    private class SetDebugMode implements NamedJavaFunction{
        @Override
        public String getName() {
            return "SetDebugMode";
        }

        @Override
        public int invoke(LuaState L) {
            // checkBoolean has no default here, so a missing or non-boolean argument raises a Lua
            // error before either flag changes.
            debug_mode = L.checkBoolean(1);
            Belbelix.setDebugMode(debug_mode);
            return 0;
        }
    }

    /**
     * Null until the first load_video. Later load_video calls run reloadAd on this same object, so
     * their placement_id and show_close_button arguments are not used.
     */
    private VideoAd rewarded_video;

    /**
     * Records whether the current video played to the end. onAdCompleted sets it, and onAdOpened
     * and onAdClosed clear it. onAdClosed reads it to choose the status it reports.
     */
    private boolean rewarded_finished = false;

    /**
     * Each SDK callback becomes an "BelbelixEvent" with provider, type and status. These status
     * strings are what Lua listeners match on.
     */
    private class MyRewardedListener implements VideoAdCallback {
        @Override
        public void onAdLoaded(@NonNull VideoAd videoAd) {
            print_debug("video onAdLoaded");
            Map<String, String> coronaEvent = new HashMap<>();
            coronaEvent.put("provider", "belbelix");
            coronaEvent.put("type", "rewardedVideo");
            coronaEvent.put("status", "loaded");
            BL_Events.sendRuntimeEvent("BelbelixEvent", coronaEvent);
        }

        @Override
        public void onAdFailed(@NonNull VideoAd videoAd, @NonNull ResponseStatus responseStatus) {
            print_debug("video onAdFailed");
            Map<String, String> coronaEvent = new HashMap<>();
            coronaEvent.put("provider", "belbelix");
            coronaEvent.put("type", "rewardedVideo");
            // Reports failure as "noads" without the ResponseStatus, unlike the banner failure
            // event, which adds an "info" field.
            coronaEvent.put("status", "noads");
            BL_Events.sendRuntimeEvent("BelbelixEvent", coronaEvent);
        }

        @Override
        public void onAdOpened(@NonNull VideoAd videoAd) {
            print_debug("video onAdOpened");
            // Clears any completion left over from an earlier showing, so a new video that is
            // closed early is not reported as finished.
            rewarded_finished = false;
            Map<String, String> coronaEvent = new HashMap<>();
            coronaEvent.put("provider", "belbelix");
            coronaEvent.put("type", "rewardedVideo");
            coronaEvent.put("status", "show_video_started");
            BL_Events.sendRuntimeEvent("BelbelixEvent", coronaEvent);
        }

        @Override
        public void onAdClicked(@NonNull VideoAd videoAd) {
            print_debug("video onAdClicked");
            Map<String, String> coronaEvent = new HashMap<>();
            coronaEvent.put("provider", "belbelix");
            coronaEvent.put("type", "rewardedVideo");
            coronaEvent.put("status", "clicked");
            BL_Events.sendRuntimeEvent("BelbelixEvent", coronaEvent);
        }

        @Override
        public void onAdClosed(@NonNull VideoAd videoAd) {
            print_debug("video onAdClosed");
            Map<String, String> coronaEvent = new HashMap<>();
            coronaEvent.put("provider", "belbelix");
            coronaEvent.put("type", "rewardedVideo");
            // Trace: opened, then completed, then closed sends "show_video_finished" and then
            // "closed". Opened and then closed with no completion sends "show_video_aborted".
            if (rewarded_finished) {
                coronaEvent.put("status", "closed");
            }
            else {
                coronaEvent.put("status", "show_video_aborted");
            }
            BL_Events.sendRuntimeEvent("BelbelixEvent", coronaEvent);
            // Reset after reporting, so the next close counts as finished only if another
            // completion arrives first.
            rewarded_finished = false;
        }

        @Override
        public void onAdCompleted(@NonNull VideoAd videoAd) {
            print_debug("video onAdCompleted");
            rewarded_finished = true;
            Map<String, String> coronaEvent = new HashMap<>();
            coronaEvent.put("provider", "belbelix");
            coronaEvent.put("type", "rewardedVideo");
            coronaEvent.put("status", "show_video_finished");
            BL_Events.sendRuntimeEvent("BelbelixEvent", coronaEvent);
        }
    }

    private class is_video_loaded implements NamedJavaFunction {
        @Override
        public String getName() {
            return "is_video_loaded";
        }

        @Override
        public int invoke(LuaState L) {
            // Gives its answer by calling the Lua function passed as argument 1, not through
            // return values. The readiness check runs on the UI thread, and the callback runs back
            // on the Corona runtime thread.
            print_debug("is_video_loaded");
            final CoronaActivity coronaActivity = CoronaEnvironment.getCoronaActivity();
            if (coronaActivity == null){
                print_debug("No activity");
                L.pushBoolean(false);
            }
            else {
                final int fListener;
                final CoronaRuntimeTaskDispatcher dispatcher;
                try {
                    // If argument 1 is not a function, the exception is printed and the function
                    // returns with no callback ever made.
                    L.checkType(1, LuaType.FUNCTION);
                    // Push a copy of the Lua callback function onto the top of the stack.
                    L.pushValue(1);
                    // Get a unique reference keyed to "LUA_REGISTRYINDEX" (e.g. a number from 0..n) that we can use later to reference this Lua listener from native.
                    fListener = L.ref(LuaState.REGISTRYINDEX);
                    // Initialize dispatcher for sending events back to Lua.
                    dispatcher = new CoronaRuntimeTaskDispatcher(L);
                }
                catch (Exception ex){
                    ex.printStackTrace();
                    return 0;
                }

                coronaActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {

                        // Stays false while no video has been loaded, so the callback still
                        // receives a boolean.
                        boolean isLoaded = false;

                        if (rewarded_video != null) {
                            isLoaded = rewarded_video.isReady();
                        }

                        if (dispatcher != null) {

                            final boolean finalIsLoaded = isLoaded;
                            CoronaRuntimeTask task = new CoronaRuntimeTask() {
                                @Override
                                public void executeUsing(CoronaRuntime runtime) {
                                    try {
                                        // Fetch the Lua listener using the reference saved when this function was called and push it onto the stack.
                                        LuaState L = runtime.getLuaState();
                                        // The stored reference is used exactly once: the listener
                                        // is fetched and the reference freed before the call, so
                                        // each query releases its own registry slot.
                                        L.rawGet(LuaState.REGISTRYINDEX, fListener);

                                        // Free the Lua listener.
                                        L.unref(LuaState.REGISTRYINDEX, fListener);

                                        L.pushBoolean(finalIsLoaded);
                                        // Calls the listener with one argument, the readiness
                                        // flag, and discards any results. Errors from the listener
                                        // are caught and printed below.
                                        L.call(1, 0);
                                    }
                                    catch (Exception ex){
                                        ex.printStackTrace();
                                    }
                                }
                            };
                            // Run the CoronaRuntimeTask on the Corona runtime thread.
                            dispatcher.send(task);
                        }
                    }
                });
            }
            // Lua gets no return values. The result arrives only through the callback.
            return 0;
        }
    }

    private class is_video_ready implements NamedJavaFunction{
        @Override
        public String getName() {
            return "is_video_ready";
        }

        @Override
        public int invoke(LuaState L) {

            // Synchronous form of is_video_loaded. It reads the field on the calling thread and
            // returns the flag directly, giving false before any load_video.
            boolean isReady = false;

            if (rewarded_video != null) {
                isReady = rewarded_video.isReady();
            }

            print_debug("is_video_ready "+isReady);
            L.pushBoolean(isReady);
            return 1;
        }
    }

    private class show_video implements NamedJavaFunction{
        @Override
        public String getName() {
            return "show_video";
        }

        @Override
        public int invoke(LuaState L) {
            // Returns true whenever an activity exists, even if no video is ready. In that case
            // showAd is skipped and no event is sent.
            print_debug("show_video");
            final CoronaActivity coronaActivity = CoronaEnvironment.getCoronaActivity();
            if (coronaActivity == null){
                print_debug("No activity");
                L.pushBoolean(false);
            }
            else {
                coronaActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (rewarded_video != null) {
                            if (rewarded_video.isReady()) {
                                rewarded_video.showAd();
                            }
                        }
                    }
                });
                L.pushBoolean(true);
            }
            return 1;
        }
    }

    private class load_video implements NamedJavaFunction{
        @Override
        public String getName() {
            return "load_video";
        }

        @Override
        public int invoke(LuaState L) {
            print_debug("load_video");

            // The placement id defaults to an empty string when argument 1 is missing.
            final String placement_id = L.checkString(1, "");
            // The close-button flag defaults to false. It only takes effect on the call that
            // creates the video object.
            final boolean show_close_button = L.checkBoolean(2, false);

            final CoronaActivity coronaActivity = CoronaEnvironment.getCoronaActivity();
            if (coronaActivity == null){
                print_debug("No activity");
                L.pushBoolean(false);
            }
            else {

                coronaActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Once a video object exists, the call only asks it to reload, keeping the
                        // same listener and settings.
                        if (rewarded_video != null) {
                            print_debug("reload");
                            rewarded_video.reloadAd();
                        }
                        else {
                            print_debug("load");
                            rewarded_video = VideoAdPool.load(coronaActivity, placement_id, show_close_button, new MyRewardedListener());
                        }
                    }
                });
                L.pushBoolean(true);
            }
            return 1;
        }
    }

    /**
     * Container for the banner, inflated into the Corona overlay view by the first load_banner.
     * Show, hide and the load callback all toggle its visibility.
     */
    private FrameLayout adView;
    /**
     * Set together with adView on the first load_banner. hide_banner and show_banner toggle its
     * auto-refresh.
     */
    private BannerAd banner;

    private class BannerListener implements BannerAdCallback {
        @Override
        public void onAdLoaded(@NonNull BannerAd bannerAd) {
            print_debug("banner onAdLoaded");
            Map<String, String> coronaEvent = new HashMap<>();
            coronaEvent.put("provider", "belbelix");
            coronaEvent.put("type", "banner");
            coronaEvent.put("status", "loaded");
            BL_Events.sendRuntimeEvent("BelbelixEvent", coronaEvent);

            // The container is hidden first and shown again only if banner_visibility is still
            // true. A hide_banner that arrives before the ad loads therefore keeps it hidden.
            if (adView != null) {
                adView.setVisibility(View.GONE);
                if (banner_visibility){
                    adView.setVisibility(View.VISIBLE);
                }
            }
        }

        @Override
        public void onAdFailed(@NonNull BannerAd bannerAd, @NonNull ResponseStatus responseStatus) {
            print_debug("banner onAdFailed");
            Map<String, String> coronaEvent = new HashMap<>();
            coronaEvent.put("provider", "belbelix");
            coronaEvent.put("type", "banner");
            coronaEvent.put("status", "noads");
            // Unlike the other failure events, this one also passes the SDK's status text under
            // "info".
            coronaEvent.put("info", responseStatus.toString());
            BL_Events.sendRuntimeEvent("BelbelixEvent", coronaEvent);
        }

        @Override
        public void onAdOpened(@NonNull BannerAd bannerAd) {
            print_debug("banner onAdOpened");
            Map<String, String> coronaEvent = new HashMap<>();
            coronaEvent.put("provider", "belbelix");
            coronaEvent.put("type", "banner");
            coronaEvent.put("status", "opened");
            BL_Events.sendRuntimeEvent("BelbelixEvent", coronaEvent);
        }

        @Override
        public void onAdClicked(@NonNull BannerAd bannerAd) {
            print_debug("banner onAdClicked");
            Map<String, String> coronaEvent = new HashMap<>();
            coronaEvent.put("provider", "belbelix");
            coronaEvent.put("type", "banner");
            coronaEvent.put("status", "clicked");
            BL_Events.sendRuntimeEvent("BelbelixEvent", coronaEvent);
        }

        @Override
        public void onAdClosed(@NonNull BannerAd bannerAd) {
            print_debug("banner onAdClosed");
            Map<String, String> coronaEvent = new HashMap<>();
            coronaEvent.put("provider", "belbelix");
            coronaEvent.put("type", "banner");
            coronaEvent.put("status", "closed");
            BL_Events.sendRuntimeEvent("BelbelixEvent", coronaEvent);
        }
    }

    /**
     * Wanted visibility of the banner. It starts true; load_banner and show_banner set it true and
     * hide_banner sets it false. onAdLoaded reads it when applying visibility.
     */
    private boolean banner_visibility = true;

    private class hide_banner implements NamedJavaFunction{
        @Override
        public String getName() {
            return "hide_banner";
        }

        @Override
        public int invoke(LuaState L) {
            print_debug("hide_banner");
            final CoronaActivity coronaActivity = CoronaEnvironment.getCoronaActivity();
            if (coronaActivity == null){
                print_debug("No activity");
                L.pushBoolean(false);
            }
            else {
                coronaActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The flag is set even when no container exists yet. The view and
                        // auto-refresh change only once load_banner has created them.
                        banner_visibility = false;
                        if (adView != null) {
                            adView.setVisibility(View.GONE);
                            if (banner != null){
                                // Stops auto-refresh while the banner is hidden. show_banner turns
                                // it back on.
                                banner.setAutoRefreshEnabled(false);
                            }
                        }
                    }
                });
                L.pushBoolean(true);
            }
            return 1;
        }
    }

    private class show_banner implements NamedJavaFunction{
        @Override
        public String getName() {
            return "show_banner";
        }

        @Override
        public int invoke(LuaState L) {
            print_debug("show_banner");
            final CoronaActivity coronaActivity = CoronaEnvironment.getCoronaActivity();
            if (coronaActivity == null){
                print_debug("No activity");
                L.pushBoolean(false);
            }
            else {
                coronaActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Like hide_banner in reverse: it makes the container visible and resumes
                        // auto-refresh, but only after load_banner has created the view.
                        banner_visibility = true;
                        if (adView != null) {
                            adView.setVisibility(View.VISIBLE);
                            if (banner != null){
                                banner.setAutoRefreshEnabled(true);
                            }
                        }
                    }
                });
                L.pushBoolean(true);
            }
            return 1;
        }
    }

    private class load_banner implements NamedJavaFunction{
        @Override
        public String getName() {
            return "load_banner";
        }

        @Override
        public int invoke(LuaState L) {
            print_debug("load_banner");

            final String placement_id = L.checkString(1, "");
            // Position defaults to "top". Only the exact string "bottom" moves the banner down.
            final String banner_position = L.checkString(2, "top");
            // Size defaults to "small". Only the exact string "big" selects the larger layout.
            final String banner_size = L.checkString(3, "small");

            final CoronaActivity coronaActivity = CoronaEnvironment.getCoronaActivity();
            if (coronaActivity == null){
                print_debug("No activity");
                L.pushBoolean(false);
            }
            else {

                coronaActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {

                        // Loading always makes the banner wanted visible again, overriding an
                        // earlier hide_banner.
                        banner_visibility = true;

                        // Once a container exists, later calls only make it visible again. Their
                        // placement, position and size arguments are not used, and no new ad is
                        // requested.
                        if (adView != null) {
                            adView.setVisibility(View.VISIBLE);
                        }
                        else {

                            LayoutInflater layoutInflater = (LayoutInflater) CoronaEnvironment.getApplicationContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

                            BannerSize banner_size_adj;

                            // "big" selects the 728x90 layout and SDK size. Any other value,
                            // including the default "small", gives 320x50.
                            if (banner_size.equals("big")) {
                                // Inflating with the overlay view as root attaches the layout to
                                // it. findViewById then looks up the inflated container by its id.
                                layoutInflater.inflate(R.layout.belbelix_banner_view_90, coronaActivity.getOverlayView());
                                adView = (FrameLayout) coronaActivity.findViewById(R.id.banner_ad_view_90);
                                banner_size_adj = BannerSize.BANNER_SIZE_728x90;
                            }
                            else {
                                layoutInflater.inflate(R.layout.belbelix_banner_view_50, coronaActivity.getOverlayView());
                                adView = (FrameLayout) coronaActivity.findViewById(R.id.banner_ad_view_50);
                                banner_size_adj = BannerSize.BANNER_SIZE_320x50;
                            }

                            FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) adView.getLayoutParams();
                            // Only gravity is changed on the container's existing layout params.
                            // They are written back so the new position takes effect.
                            if (banner_position.equals("bottom")) {
                                params.gravity = Gravity.BOTTOM;
                            } else {
                                params.gravity = Gravity.TOP;
                            }
                            adView.setLayoutParams(params);
                            // The SDK fills adView with the ad. BannerListener callbacks then
                            // report to Lua and apply banner_visibility.
                            banner = BannerAdPool.load(
                                    coronaActivity,
                                    placement_id,
                                    adView,
                                    banner_size_adj,
                                    new BannerListener()
                            );
                        }
                    }
                });
                L.pushBoolean(true);
            }
            return 1;
        }
    }

    /**
     * Null until the first load_interstitial. After that, the same object is reloaded rather than
     * replaced.
     */
    private InterstitialAd interstitial;

    private class InterstitialListener implements InterstitialAdCallback {
        @Override
        public void onAdLoaded(@NonNull InterstitialAd interstitialAd) {
            print_debug("interstitial onAdLoaded");
            Map<String, String> coronaEvent = new HashMap<>();
            coronaEvent.put("provider", "belbelix");
            coronaEvent.put("type", "interstitial");
            coronaEvent.put("status", "loaded");
            BL_Events.sendRuntimeEvent("BelbelixEvent", coronaEvent);
        }

        @Override
        public void onAdFailed(@NonNull InterstitialAd interstitialAd, @NonNull ResponseStatus responseStatus) {
            print_debug("interstitial onAdFailed");
            Map<String, String> coronaEvent = new HashMap<>();
            coronaEvent.put("provider", "belbelix");
            coronaEvent.put("type", "interstitial");
            coronaEvent.put("status", "noads");
            BL_Events.sendRuntimeEvent("BelbelixEvent", coronaEvent);
        }

        @Override
        public void onAdOpened(@NonNull InterstitialAd interstitialAd) {
            print_debug("interstitial onAdOpened");
            Map<String, String> coronaEvent = new HashMap<>();
            coronaEvent.put("provider", "belbelix");
            coronaEvent.put("type", "interstitial");
            // An interstitial reports "displayed" on open, whereas a rewarded video reports
            // "show_video_started".
            coronaEvent.put("status", "displayed");
            BL_Events.sendRuntimeEvent("BelbelixEvent", coronaEvent);
        }

        @Override
        public void onAdClicked(@NonNull InterstitialAd interstitialAd) {
            print_debug("interstitial onAdClicked");
            Map<String, String> coronaEvent = new HashMap<>();
            coronaEvent.put("provider", "belbelix");
            coronaEvent.put("type", "interstitial");
            coronaEvent.put("status", "clicked");
            BL_Events.sendRuntimeEvent("BelbelixEvent", coronaEvent);
        }

        @Override
        public void onAdClosed(@NonNull InterstitialAd interstitialAd) {
            print_debug("interstitial onAdClosed");
            Map<String, String> coronaEvent = new HashMap<>();
            coronaEvent.put("provider", "belbelix");
            coronaEvent.put("type", "interstitial");
            coronaEvent.put("status", "closed");
            BL_Events.sendRuntimeEvent("BelbelixEvent", coronaEvent);
        }
    }

    private class is_interstitial_loaded implements NamedJavaFunction {
        @Override
        public String getName() {
            return "is_interstitial_loaded";
        }

        @Override
        public int invoke(LuaState L) {
            // Same callback flow as is_video_loaded, applied to the interstitial. Argument 1 must
            // be a function, which later receives the readiness flag on the runtime thread.
            print_debug("is_interstitial_loaded");
            final CoronaActivity coronaActivity = CoronaEnvironment.getCoronaActivity();
            if (coronaActivity == null){
                print_debug("No activity");
                L.pushBoolean(false);
            }
            else {
                final int fListener;
                final CoronaRuntimeTaskDispatcher dispatcher;
                try {
                    L.checkType(1, LuaType.FUNCTION);
                    // Push a copy of the Lua callback function onto the top of the stack.
                    L.pushValue(1);
                    // Get a unique reference keyed to "LUA_REGISTRYINDEX" (e.g. a number from 0..n) that we can use later to reference this Lua listener from native.
                    fListener = L.ref(LuaState.REGISTRYINDEX);
                    // Initialize dispatcher for sending events back to Lua.
                    dispatcher = new CoronaRuntimeTaskDispatcher(L);
                }
                catch (Exception ex){
                    ex.printStackTrace();
                    return 0;
                }

                coronaActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {

                        boolean isLoaded = false;

                        // Stays false while no interstitial has been loaded.
                        if (interstitial != null) {
                            isLoaded = interstitial.isReady();
                        }

                        if (dispatcher != null) {

                            final boolean finalIsLoaded = isLoaded;
                            CoronaRuntimeTask task = new CoronaRuntimeTask() {
                                @Override
                                public void executeUsing(CoronaRuntime runtime) {
                                    try {
                                        // Fetch the Lua listener using the reference saved when this function was called and push it onto the stack.
                                        LuaState L = runtime.getLuaState();
                                        // Fetches the listener and then frees its reference, so
                                        // each query's registry slot is released after one use.
                                        L.rawGet(LuaState.REGISTRYINDEX, fListener);

                                        // Free the Lua listener.
                                        L.unref(LuaState.REGISTRYINDEX, fListener);

                                        L.pushBoolean(finalIsLoaded);
                                        L.call(1, 0);
                                    }
                                    catch (Exception ex){
                                        ex.printStackTrace();
                                    }
                                }
                            };
                            // Run the CoronaRuntimeTask on the Corona runtime thread.
                            dispatcher.send(task);
                        }
                    }
                });
            }
            // Lua gets no return values. The answer is delivered only to the callback.
            return 0;
        }
    }

    private class is_interstitial_ready implements NamedJavaFunction{
        @Override
        public String getName() {
            return "is_interstitial_ready";
        }

        @Override
        public int invoke(LuaState L) {

            // Synchronous check that reads the field on the calling thread and gives false before
            // any load_interstitial.
            boolean isReady = false;

            if (interstitial != null) {
                isReady = interstitial.isReady();
            }

            print_debug("is_interstitial_ready "+isReady);
            L.pushBoolean(isReady);
            return 1;
        }
    }

    private class show_interstitial implements NamedJavaFunction{
        @Override
        public String getName() {
            return "show_interstitial";
        }

        @Override
        public int invoke(LuaState L) {
            // Returns true whenever an activity exists. The ad is shown only if it is ready, and
            // otherwise nothing happens and no event is sent.
            print_debug("show_interstitial");
            final CoronaActivity coronaActivity = CoronaEnvironment.getCoronaActivity();
            if (coronaActivity == null){
                print_debug("No activity");
                L.pushBoolean(false);
            }
            else {
                coronaActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (interstitial != null) {
                            if (interstitial.isReady()) {
                                interstitial.showAd();
                            }
                        }
                    }
                });
                L.pushBoolean(true);
            }
            return 1;
        }
    }


    private class load_interstitial implements NamedJavaFunction{
        @Override
        public String getName() {
            return "load_interstitial";
        }

        @Override
        public int invoke(LuaState L) {
            print_debug("load_interstitial");

            // The placement id defaults to an empty string. It is used only when the interstitial
            // object is first created.
            final String placement_id = L.checkString(1, "");

            final CoronaActivity coronaActivity = CoronaEnvironment.getCoronaActivity();
            if (coronaActivity == null){
                print_debug("No activity");
                L.pushBoolean(false);
            }
            else {

                coronaActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Reloading keeps the original placement and listener of the existing
                        // object.
                        if (interstitial != null) {
                            print_debug("reload");
                            interstitial.reloadAd();
                        }
                        else {
                            print_debug("load");
                            interstitial = InterstitialAdPool.load(coronaActivity, placement_id, new InterstitialListener());
                        }
                    }
                });
                L.pushBoolean(true);
            }
            return 1;
        }
    }

    /**
     * Registry reference slot, starting at -1; onExiting releases it. The is_*_loaded functions
     * use their own local fListener, which shadows this field.
     */
    private int fListener = -1;

    /**
     * Sets the SDK's test mode. It does not create any ads; each ad kind is created by its own
     * load function.
     */
    @SuppressWarnings("unused")
    private class init implements NamedJavaFunction {

        @Override
        public String getName() {
            return "init";
        }

        @Override
        public int invoke(LuaState L) {
            print_debug("init");


            // Defaults to false when argument 1 is missing. The function always returns true to
            // Lua.
            final boolean test_mode = L.checkBoolean(1, false);

            Belbelix.setTestMode(test_mode);

            L.pushBoolean(true);

            return 1;
        }
    }
}
