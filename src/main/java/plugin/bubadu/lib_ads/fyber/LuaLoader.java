/*
 * Connects a Corona Lua app to the Fyber ad SDK for interstitials, rewarded videos and one banner.
 * invoke registers twelve Lua functions, and each of them posts its work to the UI thread and
 * returns at once. The Lua caller gets a boolean that only says whether an activity existed, or
 * nothing at all. Request callbacks keep each ready ad Intent in a static field; the show
 * functions launch that Intent with a registered activity-result handler, which clears the Intent
 * and reports the outcome. Every result reaches Lua as a BL_Events runtime event, so a load has to
 * come before a show for an ad to appear.
 */
package plugin.bubadu.lib_ads.fyber;

import android.app.Activity;
import android.content.Intent;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;

import com.ansca.corona.CoronaActivity;
import com.ansca.corona.CoronaEnvironment;
import com.ansca.corona.CoronaLua;
import com.ansca.corona.CoronaRuntime;
import com.ansca.corona.CoronaRuntimeListener;
import com.bubadu.utils.BL_Events;
import com.fyber.Fyber;
import com.fyber.ads.AdFormat;
import com.fyber.ads.banners.BannerAd;
import com.fyber.ads.banners.BannerAdListener;
import com.fyber.ads.banners.BannerAdView;
import com.fyber.ads.interstitials.InterstitialAdCloseReason;
import com.fyber.requesters.InterstitialRequester;
import com.fyber.requesters.RequestCallback;
import com.fyber.requesters.RequestError;
import com.fyber.requesters.RewardedVideoRequester;
import com.fyber.utils.FyberLogger;
import com.naef.jnlua.JavaFunction;
import com.naef.jnlua.LuaState;
import com.naef.jnlua.LuaType;
import com.naef.jnlua.NamedJavaFunction;

import java.util.HashMap;
import java.util.Map;

/**
 * Implements the Lua interface for the Corona Fyber plugin.
 */

@SuppressWarnings({"WeakerAccess", "SpellCheckingInspection"})

public class LuaLoader implements JavaFunction, CoronaRuntimeListener {
    // Prefix for every FyberLogger and print_debug line written by this class.
    private static final String TAG = "plugin.fyber 1.01" ;
    private static final String PLUGIN_VERSION =  "plugin.bubadu.lib_ads.fyber 1.01";

    // Request codes returned by registerActivityResultHandler when an ad is launched; each result
    // handler checks the incoming requestCode against its own code before reporting.
    private static int interstitial_request_code;
    private static int rewarded_video_request_code;
    // A non-null Intent means an ad of that kind is loaded and ready to launch. It is set by
    // onAdAvailable and cleared when no ad is available, on a request error and in the result
    // handler.
    private static Intent interstitial_intent;
    private static Intent video_intent;
    // The handler registered for the ad on screen is kept so that the error path and a show call
    // with no ad can unregister it.
    private static CoronaInterstitialHandler corona_interstitial_handler;
    private static CoronaVideoHandler corona_video_handler;
    // Maps a Lua table key, as a string, to a device id string; filled by set_test_devices and
    // printed by list_test_devices.
    private static HashMap<String,String> test_devices =  new HashMap<>();
    // The single banner view; null means none has been created yet, or the last one was destroyed.
    private BannerAdView bannerAdView;
    // Turns on both print_debug output and FyberLogger logging; set only through SetDebugMode.
    private boolean debug_mode = false;
    private boolean fyber_initialized = false;
    // Visibility the Lua side last asked for; onAdLoaded applies it once the banner finishes
    // loading.
    private boolean banner_visibility = false;

    // Shared by load_interstitial and show_interstitial. Each outcome sends a FyberEvent with
    // provider "fyber", type "interstitial" and a status of "loaded" or "noads".
    private RequestCallback requestInterstitialCallback = new RequestCallback() {
        @Override
        public void onAdAvailable(final Intent intent) {
            FyberLogger.d(TAG, "on Interstitial Ad available");
            // Storing the Intent makes the next show_interstitial launch it instead of starting
            // another request.
            interstitial_intent = intent;
            Map<String, String> params = new HashMap<>();
            params.put("provider", "fyber");
            params.put("type", "interstitial");
            params.put("status", "loaded");
            BL_Events.sendRuntimeEvent("FyberEvent", params);
        }

        @Override
        public void onAdNotAvailable(final AdFormat adFormat) {
            FyberLogger.d(TAG, "on Interstitial Ad NOT available");
            interstitial_intent = null;
            Map<String, String> params = new HashMap<>();
            params.put("provider", "fyber");
            params.put("type", "interstitial");
            params.put("status", "noads");
            params.put("info", "not available");
            BL_Events.sendRuntimeEvent("FyberEvent", params);
        }

        @Override
        public void onRequestError(final RequestError requestError) {
            FyberLogger.d(TAG, "on Interstitial Ad Request ERROR. Reason:" + requestError.getDescription());
            // Stops the stored Intent, drops any registered handler and clears the Intent, so that
            // a later show call starts a fresh request.
            if (interstitial_intent != null) { 
                FyberLogger.d(TAG, "stopService(interstitial_intent)");
                CoronaEnvironment.getCoronaActivity().stopService(interstitial_intent);
            }
            if (corona_interstitial_handler != null) {
                FyberLogger.d(TAG, "unregisterActivityResultHandler(corona_interstitial_handler)");
                CoronaEnvironment.getCoronaActivity().unregisterActivityResultHandler(corona_interstitial_handler);
                corona_interstitial_handler = null;
            }
            interstitial_intent = null;
            Map<String, String> params = new HashMap<>();
            params.put("provider", "fyber");
            params.put("type", "interstitial");
            params.put("status", "noads");
            params.put("info", "request error");
            BL_Events.sendRuntimeEvent("FyberEvent", params);
        }
    };

    // Video counterpart of the interstitial callback; it drives video_intent and
    // corona_video_handler and sends type "rewardedVideo".
    private RequestCallback requestVideoCallback = new RequestCallback() {

        @Override
        public void onAdAvailable(final Intent intent) {
            FyberLogger.d(TAG, "on Video Ad available");
            // Storing the Intent makes the next show_video launch it instead of requesting again.
            video_intent = intent;
            Map<String, String> params = new HashMap<>();
            params.put("provider", "fyber");
            params.put("type", "rewardedVideo");
            params.put("status", "loaded");
            BL_Events.sendRuntimeEvent("FyberEvent", params);
        }

        @Override
        public void onAdNotAvailable(final AdFormat adFormat) {
            FyberLogger.d(TAG, "Video ad not available");
            video_intent = null;
            Map<String, String> params = new HashMap<>();
            params.put("provider", "fyber");
            params.put("type", "rewardedVideo");
            params.put("status", "noads");
            params.put("info", "not available");
            BL_Events.sendRuntimeEvent("FyberEvent", params);
        }

        @Override
        public void onRequestError(final RequestError requestError) {
            FyberLogger.d(TAG, "Video onRequestError Reason:" + requestError.getDescription());
            // Same cleanup as the interstitial error path: stop the Intent, unregister the
            // handler, then clear both fields.
            if (video_intent != null) {
                FyberLogger.d(TAG, "stopService(video_intent)");
                CoronaEnvironment.getCoronaActivity().stopService(video_intent);
            }
            if (corona_video_handler != null) {
                FyberLogger.d(TAG, "unregisterActivityResultHandler(corona_video_handler)");
                CoronaEnvironment.getCoronaActivity().unregisterActivityResultHandler(corona_video_handler);
                corona_video_handler = null;
            }
            video_intent = null;
            Map<String, String> params = new HashMap<>();
            params.put("provider", "fyber");
            params.put("type", "rewardedVideo");
            params.put("status", "noads");
            params.put("info", "request error");
            BL_Events.sendRuntimeEvent("FyberEvent", params);
        }
    };

    // Lua registry reference, released in onExiting and reset to -1 there.
    private int fListener = -1;

    // Registering as a runtime listener is what lets the lifecycle methods below receive Corona's
    // load, suspend, resume and exit calls.
    public LuaLoader() {
        CoronaEnvironment.addRuntimeListener(this);
    }

    // Writes to standard output only while debug_mode is on.
    private void print_debug(String message) {
        if (debug_mode) {
            System.out.println(TAG + ": " + message);
        }
    }

    // Called when Lua loads the plugin. Stack index 1 holds the library name, and the functions
    // are registered under that name.
    @Override
    public int invoke(LuaState L) {
        NamedJavaFunction[] luaFunctions =  new NamedJavaFunction[] {
                new init(),
                new show_interstitial(),
                new load_interstitial(),
                new load_banner(),
                new show_banner(),
                new hide_banner(),
                new destroy_banner(),
                new load_video(),
                new show_video(),
                new SetDebugMode(),
                new set_test_devices(),
                new list_test_devices(),
        };
        String libName = L.toString( 1 );
        L.register(libName, luaFunctions);
        // Tells Lua that one value is returned.
        return 1;
    }

    @Override
    public void onLoaded(CoronaRuntime runtime) {

        print_debug("onLoaded");

    }

    @Override
    public void onResumed(CoronaRuntime runtime) {
        print_debug("onResumed");
    }

    @Override
    public void onSuspended(CoronaRuntime runtime) {
        print_debug("onSuspended");

        CoronaActivity activity = CoronaEnvironment.getCoronaActivity();
        if (activity == null)
            print_debug("No activity");
        else {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {

                }
            });
        }
    }

    // Does nothing when no banner exists. Otherwise it records the requested state in
    // banner_visibility and sets the view to GONE or VISIBLE; it touches a View, so callers run it
    // on the UI thread.
    private void show_hide_banner(Boolean mode) {
        if (bannerAdView != null) {
            FyberLogger.d(TAG, "show_hide_banner " + mode.toString());
            if (!mode) {
                banner_visibility = false;
                bannerAdView.setVisibility(View.GONE);
            } else {
                banner_visibility = true;
                bannerAdView.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public void onStarted(CoronaRuntime runtime) {
        print_debug("onStarted");

    }

    @Override
    public void onExiting(CoronaRuntime runtime) {
        // Deletes the registry reference with the exiting runtime's Lua state.
        print_debug("onExiting");

        CoronaLua.deleteRef(runtime.getLuaState(), fListener);
        fListener = -1;
    }

    // Lua init(appId, securityToken); either argument defaults to an empty string.
    private class init implements NamedJavaFunction {
        @Override
        public String getName() {
            return "init";
        }

        @Override
        public int invoke(LuaState L) {

            print_debug("init");

            final String application_id = L.checkString(1, "");
            final String security_token = L.checkString(2, "");

            CoronaActivity activity = CoronaEnvironment.getCoronaActivity();
            if (activity == null) {
                print_debug("No activity");
                L.pushBoolean(false);
            } else {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                                // Start the Fyber SDK with the app id and security token
                                Fyber.Settings fyber_settings = Fyber.with(application_id, activity)
                                        .withSecurityToken(security_token)
                                        .start();
                                // Turns off the SDK's own user notifications for completion and
                                // reward, which leaves reporting to the FyberEvent callbacks.
                                fyber_settings.notifyUserOnCompletion(false);
                                fyber_settings.notifyUserOnReward(false);

                                fyber_initialized = true;

                        } catch (IllegalArgumentException iae) {
                            FyberLogger.d(TAG, iae.getLocalizedMessage());
                        }
                    }
                });
                L.pushBoolean(true);
            }
            return 1;
        }
    }

    // Lua show_interstitial(). If an ad Intent is ready, it registers a fresh result handler and
    // launches the ad. Otherwise it drops any stale handler, starts a new request and at once
    // sends an interstitialClose event, so the Lua side still gets a close notice although nothing
    // was shown.
    private class show_interstitial implements NamedJavaFunction {
        @Override
        public String getName() {
            return "show_interstitial";
        }

        @Override
        public int invoke(LuaState L) {

            print_debug("show_interstitial");

            CoronaActivity activity = CoronaEnvironment.getCoronaActivity();
            if (activity == null) {
                print_debug("No activity");
                L.pushBoolean(false);
            } else {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (interstitial_intent != null) {
                            FyberLogger.d(TAG, "SHOW INTERSTITIAL");
                            // The handler is registered before the launch so that the result finds
                            // it; the returned code is stored for the handler's requestCode check.
                            corona_interstitial_handler = new CoronaInterstitialHandler();
                            interstitial_request_code = activity.registerActivityResultHandler(corona_interstitial_handler);
                            activity.startActivityForResult(interstitial_intent, interstitial_request_code);
                        } else {
                            FyberLogger.d(TAG, "LOAD INTERSTITIAL from show_interstitial");
                            // Unregistering a leftover handler keeps at most one interstitial
                            // handler registered.
                            if (corona_interstitial_handler != null)
                            {
                                activity.unregisterActivityResultHandler(corona_interstitial_handler);
                                corona_interstitial_handler = null;
                            }


                            InterstitialRequester.create(requestInterstitialCallback)
                                    .request(activity);
                            Map<String, String> params = new HashMap<>();
                            params.put("info", "interstitialClose");
                            // This event has its own name, "interstitialClose", not "FyberEvent",
                            // and carries only an info entry.
                            BL_Events.sendRuntimeEvent("interstitialClose", params);
                        }
                    }
                });
                L.pushBoolean(true);
            }
            return 1;
        }
    }

    // Lua show_video(). It follows the same flow as show_interstitial, using the rewarded-video
    // Intent, handler and request code.
    private class show_video implements NamedJavaFunction {
        @Override
        public String getName() {
            return "show_video";
        }

        @Override
        public int invoke(LuaState L) {

            print_debug("show_video");

            CoronaActivity activity = CoronaEnvironment.getCoronaActivity();
            if (activity == null) {
                print_debug("No activity");
                L.pushBoolean(false);
            } else {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (video_intent != null) {
                            FyberLogger.d(TAG, "SHOW VIDEO");
                            corona_video_handler = new CoronaVideoHandler();
                            rewarded_video_request_code = activity.registerActivityResultHandler(corona_video_handler);
                            activity.startActivityForResult(video_intent, rewarded_video_request_code);
                        } else {
                            FyberLogger.d(TAG, "LOAD VIDEO from show_video");
                            if (corona_video_handler != null)
                            {
                                activity.unregisterActivityResultHandler(corona_video_handler);
                                corona_video_handler = null;
                            }
                            // With no video loaded it requests one, and the outcome arrives later
                            // through requestVideoCallback.
                            RewardedVideoRequester.create(requestVideoCallback)
                                    .request(activity);
                            Map<String, String> params = new HashMap<>();
                            params.put("info", "interstitialClose");
                            // Sends the same "interstitialClose" event name as show_interstitial,
                            // so Lua cannot tell the two fallbacks apart by event name.
                            BL_Events.sendRuntimeEvent("interstitialClose", params);
                        }
                    }
                });
                L.pushBoolean(true);
            }
            return 1;
        }
    }

    // Lua load_interstitial(). It always issues a new request, even when an Intent is already
    // stored; requestInterstitialCallback later replaces or clears interstitial_intent.
    private class load_interstitial implements NamedJavaFunction {
        @Override
        public String getName() {
            return "load_interstitial";
        }

        @Override
        public int invoke(LuaState L) {

            print_debug("load_interstitial");

            CoronaActivity activity = CoronaEnvironment.getCoronaActivity();
            if (activity == null) {
                print_debug("No activity");
                L.pushBoolean(false);
            } else {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        InterstitialRequester.create(requestInterstitialCallback)
                                .request(activity);
                    }
                });
                L.pushBoolean(true);
            }
            return 1;
        }
    }

    // Lua load_video(). It always issues a new rewarded-video request; the outcome updates
    // video_intent through requestVideoCallback.
    private class load_video implements NamedJavaFunction {
        @Override
        public String getName() {
            return "load_video";
        }

        @Override
        public int invoke(LuaState L) {

            print_debug("load_video");

            CoronaActivity activity = CoronaEnvironment.getCoronaActivity();
            if (activity == null) {
                print_debug("No activity");
                L.pushBoolean(false);
            } else {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        FyberLogger.d(TAG, "LOAD VIDEO");
                        RewardedVideoRequester.create(requestVideoCallback)
                                .request(activity);
                    }
                });
                L.pushBoolean(true);
            }
            return 1;
        }
    }

    // Lua show_banner(). It makes an existing banner visible; without a banner nothing changes,
    // but Lua still gets true.
    private class show_banner implements NamedJavaFunction {
        @Override
        public String getName() {
            return "show_banner";
        }

        @Override
        public int invoke(LuaState L) {

            print_debug("show_banner");

            CoronaActivity activity = CoronaEnvironment.getCoronaActivity();
            if (activity == null) {
                print_debug("No activity");
                L.pushBoolean(false);
            } else {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        show_hide_banner(true);
                    }
                });
                L.pushBoolean(true);
            }
            return 1;
        }
    }

    // Lua hide_banner(). It sets the banner to GONE and records that, so a banner still loading
    // stays hidden when onAdLoaded runs.
    private class hide_banner implements NamedJavaFunction {
        @Override
        public String getName() {
            return "hide_banner";
        }

        @Override
        public int invoke(LuaState L) {
            print_debug("hide_banner");

            CoronaActivity activity = CoronaEnvironment.getCoronaActivity();
            if (activity == null) {
                print_debug("No activity");
                L.pushBoolean(false);
            } else {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        show_hide_banner(false);
                    }
                });
                L.pushBoolean(true);
            }
            return 1;
        }
    }

    // Lua destroy_banner(). It destroys and forgets the view, so the next load_banner builds a new
    // one. The flag is reset to match.
    private class destroy_banner implements NamedJavaFunction {
        @Override
        public String getName() {
            return "destroy_banner";
        }

        @Override
        public int invoke(LuaState L) {
            print_debug("destroy_banner");

            CoronaActivity activity = CoronaEnvironment.getCoronaActivity();
            if (activity == null) {
                print_debug("No activity");
                L.pushBoolean(false);
            } else {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (bannerAdView != null) {
                            bannerAdView.destroy();
                            bannerAdView = null;
                            banner_visibility = false;
                        }
                    }
                });
                L.pushBoolean(true);
            }
            return 1;
        }
    }

    // Lua set_test_devices(table). It replaces the whole map with the table's entries and returns
    // no Lua values.
    private class set_test_devices implements NamedJavaFunction {
        @Override
        public String getName() {
            return "set_test_devices";
        }
        @Override
        public int invoke(LuaState L) {
            // Any exception, including the type error from checkType, is printed and swallowed. A
            // non-table argument fails before clear(), so the map stays unchanged.
            try {
                print_debug("set_test_devices");
                int tableId = 1;
                L.checkType(tableId, LuaType.TABLE);
                test_devices.clear();
                String key = null;
                // A nil key starts the table walk. Each L.next call pushes the next key at -2 and
                // its value at -1, and returns false when no entries are left.
                L.pushNil();
                while (L.next(tableId)) {
                    key = null;
                    LuaType type_gettop = L.type(-2);
                    switch (type_gettop) {
                        case NUMBER:
                            // Number keys become integer strings, so the array {"abc"} gives key
                            // "1".
                            int value_tointeger = L.toInteger(-2);
                            key = Integer.toString(value_tointeger);
                            break;
                        case STRING:
                            String value_tostring = L.toString(-2);
                            key = value_tostring;
                            break;
                        default:
                    }
                    // Entries are kept only when the key is a number or string and the value is a
                    // non-empty string. Example: {"a", 5, ""} leaves only "1" = "a".
                    if (key != null) {
                        String test_device = "";
                        LuaType type_arrayvalue = L.type(-1);
                        switch (type_arrayvalue) {
                            case STRING:
                                String array_value_tostring = L.toString(-1);
                                test_device = array_value_tostring;
                                break;
                            default:
                        }
                        if (test_device == null) {
                            test_device = "";
                        }
                        if (! test_device.equals("")) {
                            print_debug("add_test_device [" + key + "] = " + test_device);
                            test_devices.put(key, test_device);
                        }
                    }
                    // Pops only the value, which leaves the key on the stack as L.next needs for
                    // the next step.
                    L.pop(1);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return 0;
        }
    }

    // Lua list_test_devices(). It prints the map between marker lines whatever debug_mode is, and
    // returns no Lua values.
    private class list_test_devices implements NamedJavaFunction {
        @Override
        public String getName() {
            return "list_test_devices";
        }

        @Override
        public int invoke(LuaState L) {
            System.out.println(TAG  + ">>> TEST DEVICES >>>");
            if (test_devices != null) {
                for(Map.Entry<String,String> entry : test_devices.entrySet()) {
                    System.out.println(TAG + ": test_device [" + entry.getKey() + "] = " + entry.getValue());
                }
            }
            System.out.println(TAG  + "<<< TEST DEVICES <<<");
            return 0;
        }
    }

    // Lua load_banner(position). "bottom" puts the banner at the bottom center, and any other
    // value, including the default "top", puts it at the top center. Only the first call creates
    // and loads a view; later calls just show the existing one.
    private class load_banner implements NamedJavaFunction {
        @Override
        public String getName() {
            return "load_banner";
        }

        @Override
        public int invoke(LuaState L) {

            print_debug("load_banner");
            final String banner_position = L.checkString(1, "top");

            CoronaActivity activity = CoronaEnvironment.getCoronaActivity();
            if (activity == null) {
                print_debug("No activity");
                L.pushBoolean(false);
            } else {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {

                        if (bannerAdView == null) {
                            FyberLogger.d(TAG, "create new banner");

                            // The flag is set before loading so that onAdLoaded shows the banner.
                            // A hide_banner call that comes before the load finishes clears it
                            // again.
                            banner_visibility = true;

                            MyBannerAdListener listener = new MyBannerAdListener();
                            bannerAdView = new BannerAdView(activity).withListener(listener);
                            // The banner is added to Corona's overlay layer, which sits above the
                            // app content.
                            FrameLayout layout = activity.getOverlayView();

                            FrameLayout.LayoutParams adsParams;
                            if (banner_position.equals("bottom")) {
                                adsParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
                                        FrameLayout.LayoutParams.WRAP_CONTENT,
                                        Gravity.CENTER | Gravity.BOTTOM);
                            } else {
                                adsParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
                                        FrameLayout.LayoutParams.WRAP_CONTENT,
                                        Gravity.CENTER | Gravity.TOP);
                            }


                            if (bannerAdView != null) {
                                layout.addView(bannerAdView, adsParams);
                            }

                            //load ad
                            bannerAdView.load();
                        } else {
                            // When a banner already exists, no new request is made; the position
                            // argument is ignored and the view is only made visible.
                            show_hide_banner(true);
                        }
                    }
                });
                L.pushBoolean(true);
            }
            return 1;
        }
    }

    // Turns banner SDK callbacks into FyberEvent events with type "banner".
    private class MyBannerAdListener implements BannerAdListener {

        @Override
        public void onAdError(BannerAd banner, String error) {
            FyberLogger.d(TAG, "Called when the banner triggered an error");
            Map<String, String> params = new HashMap<>();
            params.put("provider", "fyber");
            params.put("type", "banner");
            params.put("status", "noads");
            params.put("info", error);
            BL_Events.sendRuntimeEvent("FyberEvent", params);
            if (bannerAdView != null) {
                bannerAdView.destroy();
                bannerAdView = null;
            }
        }

        @Override
        public void onAdLoaded(BannerAd banner) {
            FyberLogger.d(TAG, "Called when the banner has been successfully loaded");
            Map<String, String> params = new HashMap<>();
            params.put("provider", "fyber");
            params.put("type", "banner");
            params.put("status", "loaded");
            BL_Events.sendRuntimeEvent("FyberEvent", params);
            if (bannerAdView != null) {
                bannerAdView.setVisibility(View.GONE);
                if (banner_visibility) {
                    bannerAdView.setVisibility(View.VISIBLE);
                }
            }
        }

        @Override
        public void onAdClicked(BannerAd banner) {
            FyberLogger.d(TAG, "Called when the banner was clicked");
            Map<String, String> params = new HashMap<>();
            params.put("provider", "fyber");
            params.put("type", "banner");
            params.put("status", "clicked");
            BL_Events.sendRuntimeEvent("FyberEvent", params);
        }

        @Override
        public void onAdLeftApplication(BannerAd banner) {
            FyberLogger.d(TAG, "Called when the banner interaction causes an external application to be open");
            Map<String, String> params = new HashMap<>();
            params.put("provider", "fyber");
            params.put("type", "banner");
            params.put("status", "left_app");
            BL_Events.sendRuntimeEvent("FyberEvent", params);
        }
    }

    // Lua SetDebugMode(boolean). Argument 1 must be a boolean, and it switches both print_debug
    // and FyberLogger logging.
    private class SetDebugMode implements NamedJavaFunction {
        @Override
        public String getName() {
            return "SetDebugMode";
        }

        @Override
        public int invoke(LuaState L) {
            debug_mode = L.checkBoolean(1);
            FyberLogger.enableLogging(debug_mode);
            return 0;
        }
    }

    // Result handler for a launched rewarded video. It reads the engagement outcome from the
    // returned Intent and sends it to Lua.
    private static class CoronaVideoHandler implements CoronaActivity.OnActivityResultHandler {
        public CoronaVideoHandler() {}

        @Override
        public void onHandleActivityResult(CoronaActivity activity, int requestCode, int resultCode, Intent data) {

            FyberLogger.d(TAG, "on CoronaVideoHandler");
            // Unregistering and clearing video_intent first means each loaded video plays once,
            // and a new load or show request is needed for the next one.
            activity.unregisterActivityResultHandler(this);
            video_intent = null;

            // Only a RESULT_OK result carrying this handler's request code produces an event; any
            // other result ends silently.
            if (resultCode == Activity.RESULT_OK && requestCode == rewarded_video_request_code) {

                final String final_status = data.getStringExtra("ENGAGEMENT_STATUS");

                final int CLOSE_FINISHED = 0;
                final int CLOSE_ABORTED = 1;
                final int ERROR = 2;
                final int NOT_SET = -1;

                Map<String, String> params = new HashMap<>();
                params.put("provider", "fyber");
                params.put("type", "rewardedVideo");

                // The status string is mapped to a local code first. An unrecognized status stays
                // NOT_SET, matches no case below and sends no event.
                int status = NOT_SET;
                switch (final_status) {
                    case "ERROR":
                        status = ERROR;
                        break;
                    case "CLOSE_ABORTED":
                        status = CLOSE_ABORTED;
                        break;
                    case "CLOSE_FINISHED":
                        status = CLOSE_FINISHED;
                        break;
                }

                switch (status) {
                    case CLOSE_FINISHED:
                        FyberLogger.d(TAG, "The video has finished after completing. The user will be rewarded.");
                        params.put("status", "show_video_finished");
                        BL_Events.sendRuntimeEvent("FyberEvent", params);
                        break;
                    case CLOSE_ABORTED:
                        FyberLogger.d(TAG, "The video has finished before completing. The user might have aborted it, either explicitly (by tapping the close button) or implicitly (by switching to another app) or it was interrupted by an asynchronous event like an incoming phone call.");
                        params.put("status", "show_video_aborted");
                        BL_Events.sendRuntimeEvent("FyberEvent", params);
                        break;
                    case ERROR:
                        FyberLogger.d(TAG, "The video was interrupted or failed to play due to an error.");
                        params.put("status", "show_video_error");
                        BL_Events.sendRuntimeEvent("FyberEvent", params);
                        break;
                }
            }
        }
    }

    // Result handler for a launched interstitial. It sends one FyberEvent describing how the ad
    // closed.
    private static class CoronaInterstitialHandler implements CoronaActivity.OnActivityResultHandler {
        public CoronaInterstitialHandler() {}

        @Override
        public void onHandleActivityResult(CoronaActivity activity, int requestCode, int resultCode, Intent data) {
            FyberLogger.d(TAG, "on CoronaInterstitialHandler");
            // Unregisters itself and clears the Intent, so the next interstitial needs a new
            // request.
            activity.unregisterActivityResultHandler(this);
            interstitial_intent = null;
            if (resultCode == Activity.RESULT_OK && requestCode == interstitial_request_code) {
                Map<String, String> params = new HashMap<>();
                params.put("provider", "fyber");
                params.put("type", "interstitial");
               // The close reason comes from the "AD_STATUS" extra. An error reason adds the
               // "ERROR_MESSAGE" extra as info, a click gives "show_interstitial_clicked", and any
               // other reason gives "show_interstitial_closed" with the reason's text.
               InterstitialAdCloseReason reason = (InterstitialAdCloseReason) data.getSerializableExtra("AD_STATUS");
                FyberLogger.d(TAG, "Interstitial closed with status - " + reason);
                if(reason.equals(InterstitialAdCloseReason.ReasonError)){
                    String errorMsg = data.getStringExtra("ERROR_MESSAGE");
                    FyberLogger.d(TAG, "Interstitial closed and error - " + errorMsg);
                    params.put("status", "show_interstitial_error");
                    params.put("info", errorMsg);
                    BL_Events.sendRuntimeEvent("FyberEvent", params);
                } else if (reason.equals(InterstitialAdCloseReason.ReasonUserClickedOnAd)) {
                    params.put("status", "show_interstitial_clicked");
                    params.put("info", reason.toString());
                    BL_Events.sendRuntimeEvent("FyberEvent", params);
                } else {
                    params.put("status", "show_interstitial_closed");
                    params.put("info", reason.toString());
                    BL_Events.sendRuntimeEvent("FyberEvent", params);
                }
            }
        }
    }
}
