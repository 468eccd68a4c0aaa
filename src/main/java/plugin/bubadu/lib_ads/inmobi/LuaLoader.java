/*
 * Exposes InMobi banner, interstitial and rewarded-video ads to Lua as a Corona plugin module
 * whose functions are registered by invoke. Each Lua call checks its arguments and the current
 * activity on the calling thread, then posts the SDK work to the UI thread. It returns a boolean
 * that only says whether that work was queued or, for the show calls, whether the ad was ready at
 * that moment. Outcomes reach Lua later as InMobiEvent runtime events carrying provider, type,
 * status and sometimes info. The three ad objects and the banner visibility flag are shared
 * fields, created lazily on the UI thread and reused by every later call.
 */
package plugin.bubadu.lib_ads.inmobi;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;

import com.ansca.corona.CoronaActivity;
import com.ansca.corona.CoronaEnvironment;
import com.ansca.corona.CoronaLua;
import com.ansca.corona.CoronaRuntime;
import com.ansca.corona.CoronaRuntimeListener;
import com.bubadu.utils.BL_Events;
import com.inmobi.ads.InMobiAdRequestStatus;
import com.inmobi.ads.InMobiBanner;
import com.inmobi.ads.InMobiInterstitial;
import com.inmobi.sdk.InMobiSdk;
import com.naef.jnlua.JavaFunction;
import com.naef.jnlua.LuaState;
import com.naef.jnlua.NamedJavaFunction;

import java.util.HashMap;
import java.util.Map;

@SuppressWarnings({"WeakerAccess"})
public class LuaLoader implements JavaFunction, CoronaRuntimeListener {
    private static final String PLUGIN_VERSION = "plugin.bubadu.lib_ads.inmobi 1.01";
    // Prefix for every line printed by print_debug.
    private static final String TAG = "plugin.inmobi 1.01";
    // Set by SetDebugMode; it gates print_debug output and is switched together with the SDK log
    // level.
    private boolean debug_mode = false;
    // Banner visibility last requested from Lua; load_banner, show_banner and hide_banner write it
    // on the UI thread and the banner load listener reads it.
    private boolean banner_visibility = true;
    // Lua registry reference that onExiting releases; it starts as REFNIL.
    private int fListener = CoronaLua.REFNIL;
    // Created by the first load_banner call with a valid placement id and kept from then on; later
    // load_banner calls only make it visible again.
    private InMobiBanner banner;
    // Both are InMobiInterstitial objects, each built once by its own load function on the UI
    // thread with its own listener, so the placement id of the first accepted load stays in use
    // for every later load.
    private InMobiInterstitial interstitial, rewarded_video;

    // Prints to standard output only while debug_mode is true; with it false, every trace call
    // below prints nothing.
    private void print_debug (String msg) {
        if (debug_mode) {System. out. println(TAG + ": " + msg);}
    }

    /** Whether the placement id parses as a long, as the UI thread parses it to make the ad. */
    private boolean is_placement_id (String placement_id) {
        // Example: "1234" and "-7" pass, while "", "12a" and a number past Long.MAX_VALUE throw
        // and return false, so the load functions reject them before any UI work is posted.
        try {
            Long.parseLong(placement_id);
            return true;
        } catch (NumberFormatException e) {
            print_debug("Bad placement id: " + placement_id);
            return false;
        }
    }

    @SuppressWarnings({"SameReturnValue", "UnusedDeclaration"})
    @Override
    public int invoke(LuaState L) {

        // The order of entries does not matter; register exposes each object under the name its
        // getName returns.
        NamedJavaFunction[] luaFunctions = new NamedJavaFunction[] {
            new init(),
                new load_banner(),
                new show_banner(),
                new hide_banner(),

                new show_interstitial(),
                new load_interstitial(),
                new is_interstitial_loaded(),

                new load_video(),
                new show_video(),
                new is_video_loaded(),

                new SetDebugMode()
        };

        // The first Lua argument is the module name passed by require, and it becomes the name of
        // the registered table.
        String libName = L.toString( 1 );
        L.register(libName, luaFunctions);

        // Returning 1 hands the module table that register leaves on the stack back to the require
        // call.
        return 1;
    }

    @SuppressLint("DefaultLocale")
    @SuppressWarnings({"unused", "Convert2Lambda"})
    public LuaLoader() {
        // Registering here makes Corona deliver the lifecycle callbacks below to this instance,
        // which is how the banner gets paused and resumed with the app.
        CoronaEnvironment.addRuntimeListener(this);
    }

    @Override
    public void onLoaded(CoronaRuntime runtime) {
        print_debug("onLoaded");
    }

    @Override
    public void onStarted(CoronaRuntime runtime) {
        print_debug("onStarted");
    }

    @SuppressWarnings({"Convert2Lambda", "RedundantSuppression"})
    @Override
    public void onSuspended (CoronaRuntime runtime) {
        print_debug("onSuspended");
        // With no activity there is no UI thread to post to, so the banner is left as it is.
        CoronaActivity activity = CoronaEnvironment.getCoronaActivity();
        if (activity == null) {
            print_debug("No activity");
        } else {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // The pause runs on the UI thread, which owns the banner view; the null check
                    // covers a suspend that comes before any load_banner call.
                    if (banner!=null) {banner.pause();}
                }
            });
        }
    }

    @SuppressWarnings({"Convert2Lambda", "RedundantSuppression"})
    @Override
    public void onResumed (CoronaRuntime runtime) {
        print_debug("onResumed");
        CoronaActivity activity = CoronaEnvironment.getCoronaActivity();
        if (activity == null) {
            print_debug("No activity");
        } else {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Resumes the banner paused in onSuspended, on the UI thread and only if a
                    // banner has been created.
                    if (banner!=null) {banner.resume();}
                }
            });
        }
    }

    @Override
    public void onExiting(CoronaRuntime runtime) {
        print_debug("onExiting");
        // Frees the registry slot held in fListener while the Lua state still exists, then resets
        // the field so it no longer names a freed slot.
        CoronaLua.deleteRef( runtime.getLuaState(), fListener );
        fListener = CoronaLua.REFNIL;
    }

    // SetDebugMode(enabled) true - on, false - off
    @SuppressWarnings({"SameReturnValue", "RedundantSuppression", "UnusedDeclaration"})
    private class SetDebugMode implements NamedJavaFunction {

        @Override
        public String getName() {
            return "SetDebugMode";
        }

        @Override
        public int invoke(LuaState L) {
            // checkBoolean raises a Lua error when argument 1 is not a boolean; true also turns
            // SDK logging up to DEBUG and false turns it off with NONE.
            debug_mode = L.checkBoolean( 1);
            if (debug_mode) {InMobiSdk.setLogLevel(InMobiSdk.LogLevel.DEBUG);} else {InMobiSdk.setLogLevel(InMobiSdk.LogLevel.NONE);}
            return 0;
        }
    }

    // Forwards rewarded-video SDK callbacks as InMobiEvent events of type rewardedVideo: noads
    // with the SDK message as info, loaded, show_video_started, show_video_finished,
    // show_video_error, clicked and closed; the other callbacks only log.
    @SuppressWarnings("CanBeFinal")
    private class rewardedVideoAdListener implements InMobiInterstitial.InterstitialAdListener2 {
        @Override
        public void onAdLoadFailed(InMobiInterstitial inMobiInterstitial, InMobiAdRequestStatus inMobiAdRequestStatus) {
            print_debug("rewardedVideo onAdLoadFailed");
            Map<String, String> params = new HashMap<>();
            params.put("provider", "inmobi");
            params.put("type", "rewardedVideo");
            params.put("status", "noads");
            // info carries the SDK's failure message so Lua can tell why no ad came back.
            params.put("info", inMobiAdRequestStatus.getMessage());
            BL_Events.sendRuntimeEvent("InMobiEvent", params);
        }

        @Override
        public void onAdReceived(InMobiInterstitial inMobiInterstitial) {
            print_debug("rewardedVideo onAdReceived");
        }

        @Override
        public void onAdLoadSucceeded(InMobiInterstitial inMobiInterstitial) {
            print_debug("rewardedVideo onAdLoadSucceeded");
            Map<String, String> params = new HashMap<>();
            params.put("provider", "inmobi");
            params.put("type", "rewardedVideo");
            params.put("status", "loaded");
            BL_Events.sendRuntimeEvent("InMobiEvent", params);
        }

        @Override
        public void onAdRewardActionCompleted(InMobiInterstitial inMobiInterstitial, Map<Object, Object> map) {
            print_debug("rewardedVideo onAdRewardActionCompleted");
            Map<String, String> params = new HashMap<>();
            params.put("provider", "inmobi");
            params.put("type", "rewardedVideo");
            // This is the only status here sent from the reward callback; closed comes separately
            // from onAdDismissed.
            params.put("status", "show_video_finished");
            BL_Events.sendRuntimeEvent("InMobiEvent", params);
        }

        @Override
        public void onAdDisplayFailed(InMobiInterstitial inMobiInterstitial) {
            print_debug("rewardedVideo onAdDisplayFailed");
            Map<String, String> params = new HashMap<>();
            params.put("provider", "inmobi");
            params.put("type", "rewardedVideo");
            params.put("status", "show_video_error");
            BL_Events.sendRuntimeEvent("InMobiEvent", params);
        }

        @Override
        public void onAdWillDisplay(InMobiInterstitial inMobiInterstitial) {
            print_debug("rewardedVideo onAdWillDisplay");
        }

        @Override
        public void onAdDisplayed(InMobiInterstitial inMobiInterstitial) {
            print_debug("rewardedVideo onAdDisplayed");
            Map<String, String> params = new HashMap<>();
            params.put("provider", "inmobi");
            params.put("type", "rewardedVideo");
            params.put("status", "show_video_started");
            BL_Events.sendRuntimeEvent("InMobiEvent", params);
        }

        @Override
        public void onAdDismissed(InMobiInterstitial inMobiInterstitial) {
            print_debug("rewardedVideo onAdDismissed");
            Map<String, String> params = new HashMap<>();
            params.put("provider", "inmobi");
            params.put("type", "rewardedVideo");
            params.put("status", "closed");
            BL_Events.sendRuntimeEvent("InMobiEvent", params);
        }

        @Override
        public void onAdInteraction(InMobiInterstitial inMobiInterstitial, Map<Object, Object> map) {
            print_debug("rewardedVideo onAdInteraction");
            Map<String, String> params = new HashMap<>();
            params.put("provider", "inmobi");
            params.put("type", "rewardedVideo");
            params.put("status", "clicked");
            BL_Events.sendRuntimeEvent("InMobiEvent", params);
        }

        @Override
        public void onUserLeftApplication(InMobiInterstitial inMobiInterstitial) {
            print_debug("rewardedVideo onUserLeftApplication");
        }
    }

    // Reports readiness at call time, and false while load_video's UI task has not yet created the
    // object.
    private class is_video_loaded implements NamedJavaFunction {
        @Override
        public String getName() {
            return "is_video_loaded";
        }

        @Override
        public int invoke(LuaState L) {
            print_debug("is_video_loaded");
            boolean loaded = false;
            // A null object means load_video has not created one yet, so the result stays false.
            if (rewarded_video != null ) {loaded = rewarded_video.isReady();}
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

        @SuppressWarnings({"Convert2Lambda", "RedundantSuppression"})
        @Override
        public int invoke(LuaState L) {
            // Readiness is checked on the calling thread and only a ready ad is shown, on the UI
            // thread; the returned boolean is that readiness, so false means show was never called
            // and none of the display events will follow.
            print_debug("show_video");
            final CoronaActivity activity = CoronaEnvironment.getCoronaActivity();

            if (activity == null) {
                print_debug("No activity");
                L.pushBoolean(false);
            } else {
                // A null rewarded_video means no load_video has created it yet, so false is
                // returned without touching the UI thread.
                if (rewarded_video != null) {
                    final boolean rewarded_loaded = rewarded_video.isReady();
                    print_debug("loaded: " + rewarded_loaded);
                    if (rewarded_loaded) {
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                rewarded_video.show();
                            }
                        });
                    }
                    L.pushBoolean(rewarded_loaded);
                } else {
                    L.pushBoolean(false);
                }

            }

            return 1;
        }
    }

    private class load_video implements NamedJavaFunction {
        @Override
        public String getName() { return "load_video"; }

        @SuppressWarnings({"Convert2Lambda", "RedundantSuppression"})
        @Override
        public int invoke(LuaState L) {
            print_debug("load_video");
            // A missing argument becomes "", which fails the placement check, so the function
            // returns false.
            final String placement_id = L.checkString(1, "");
            if (!is_placement_id(placement_id)) {
                L.pushBoolean(false);
                return 1;
            }
            final CoronaActivity activity = CoronaEnvironment.getCoronaActivity();
            if (activity == null) {
                print_debug("No activity");
                L.pushBoolean(false);
            } else {
                // Creation and loading happen in this UI task after invoke has already returned
                // true, so true only means the request was queued; the result arrives as an event.
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Only the first accepted call creates the object; a different placement
                        // id on a later call is ignored because the existing object is reused.
                        if (rewarded_video==null) {
                            print_debug("create new rewarded_video for placement: " + placement_id);
                            rewarded_video = new InMobiInterstitial(activity, Long.parseLong(placement_id), new rewardedVideoAdListener());
                        }

                        // If an ad from an earlier load is still ready, a loaded event with info
                        // already_loaded is sent at once instead of loading again, so Lua gets the
                        // same status either way.
                        if (rewarded_video.isReady()) {
                            print_debug("already loaded");
                            Map<String, String> params = new HashMap<>();
                            params.put("provider", "inmobi");
                            params.put("type", "rewardedVideo");
                            params.put("status", "loaded");
                            params.put("info", "already_loaded");
                            BL_Events.sendRuntimeEvent("InMobiEvent", params);
                        }

                        else {
                            print_debug("load new rewarded_video");
                            rewarded_video.load();
                        }
                    }
                });

                L.pushBoolean(true);
            }

            return 1;
        }
    }

    // Same event shape as the rewarded listener but with type interstitial; a shown ad reports
    // opened, and display failures and reward callbacks only log, so those send no event.
    @SuppressWarnings("CanBeFinal")
    private class interstitialAdListener implements InMobiInterstitial.InterstitialAdListener2 {
        @Override
        public void onAdLoadFailed(InMobiInterstitial inMobiInterstitial, InMobiAdRequestStatus inMobiAdRequestStatus) {
            print_debug("interstitial onAdLoadFailed");
            Map<String, String> params = new HashMap<>();
            params.put("provider", "inmobi");
            params.put("type", "interstitial");
            params.put("status", "noads");
            // As with the other ad types, info carries the SDK's failure message.
            params.put("info", inMobiAdRequestStatus.getMessage());
            BL_Events.sendRuntimeEvent("InMobiEvent", params);
        }

        @Override
        public void onAdReceived(InMobiInterstitial inMobiInterstitial) {
            print_debug("interstitial onAdReceived");
        }

        @Override
        public void onAdLoadSucceeded(InMobiInterstitial inMobiInterstitial) {
            print_debug("interstitial onAdLoadSucceeded");
            Map<String, String> params = new HashMap<>();
            params.put("provider", "inmobi");
            params.put("type", "interstitial");
            params.put("status", "loaded");
            BL_Events.sendRuntimeEvent("InMobiEvent", params);
        }

        @Override
        public void onAdRewardActionCompleted(InMobiInterstitial inMobiInterstitial, Map<Object, Object> map) {
            print_debug("interstitial onAdRewardActionCompleted");
        }

        @Override
        public void onAdDisplayFailed(InMobiInterstitial inMobiInterstitial) {
            print_debug("interstitial onAdDisplayFailed");
        }

        @Override
        public void onAdWillDisplay(InMobiInterstitial inMobiInterstitial) {
            print_debug("interstitial onAdWillDisplay");
        }

        @Override
        public void onAdDisplayed(InMobiInterstitial inMobiInterstitial) {
            print_debug("interstitial onAdDisplayed");
            Map<String, String> params = new HashMap<>();
            params.put("provider", "inmobi");
            params.put("type", "interstitial");
            params.put("status", "opened");
            BL_Events.sendRuntimeEvent("InMobiEvent", params);
        }

        @Override
        public void onAdDismissed(InMobiInterstitial inMobiInterstitial) {
            print_debug("interstitial onAdDismissed");
            Map<String, String> params = new HashMap<>();
            params.put("provider", "inmobi");
            params.put("type", "interstitial");
            params.put("status", "closed");
            BL_Events.sendRuntimeEvent("InMobiEvent", params);
        }

        @Override
        public void onAdInteraction(InMobiInterstitial inMobiInterstitial, Map<Object, Object> map) {
            print_debug("interstitial onAdInteraction");
            Map<String, String> params = new HashMap<>();
            params.put("provider", "inmobi");
            params.put("type", "interstitial");
            params.put("status", "clicked");
            BL_Events.sendRuntimeEvent("InMobiEvent", params);
        }

        @Override
        public void onUserLeftApplication(InMobiInterstitial inMobiInterstitial) {
            print_debug("interstitial onUserLeftApplication");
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
            // Stays false until load_interstitial's UI task has created the object and an ad is
            // ready.
            if (interstitial!=null) {loaded = interstitial.isReady();}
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

        @SuppressWarnings({"Convert2Lambda", "RedundantSuppression"})
        @Override
        public int invoke(LuaState L) {
            // Readiness is read here on the calling thread and show is posted to the UI thread
            // only when it is true; the returned boolean is that readiness.
            print_debug("show_interstitial");
            final CoronaActivity activity = CoronaEnvironment.getCoronaActivity();

            if (activity == null) {
                print_debug("No activity");
                L.pushBoolean(false);
            } else {
                // With no interstitial created yet there is nothing to show, so false is returned.
                if (interstitial != null) {
                    final boolean interstitial_loaded = interstitial.isReady();
                    print_debug("loaded: " + interstitial_loaded);
                    if (interstitial_loaded) {
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                interstitial.show();
                            }
                        });
                    }

                    L.pushBoolean(interstitial_loaded);
                } else {
                    L.pushBoolean(false);
                }

            }

            return 1;
        }
    }

    private class load_interstitial implements NamedJavaFunction {
        @Override
        public String getName() { return "load_interstitial"; }

        @SuppressWarnings({"Convert2Lambda", "RedundantSuppression"})
        @Override
        public int invoke(LuaState L) {
            print_debug("load_interstitial");
            // A missing argument becomes "" and is rejected by is_placement_id before any UI work.
            final String placement_id = L.checkString(1, "");
            if (!is_placement_id(placement_id)) {
                L.pushBoolean(false);
                return 1;
            }
            final CoronaActivity activity = CoronaEnvironment.getCoronaActivity();

            if (activity == null) {
                print_debug("No activity");
                L.pushBoolean(false);
            } else {
                // Runs after invoke has returned true, so true only means the request was queued;
                // loaded or noads arrives later as an event.
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The object is made only once; later calls reuse it whatever placement id
                        // they pass.
                        if (interstitial==null) {
                            print_debug("create new interstitial for placement: " + placement_id);
                            interstitial = new InMobiInterstitial(activity, Long.parseLong(placement_id), new interstitialAdListener());
                        }

                        // An ad still ready from an earlier load produces a loaded event with info
                        // already_loaded instead of a second load.
                        if (interstitial.isReady()) {
                            print_debug("already loaded");
                            Map<String, String> params = new HashMap<>();
                            params.put("provider", "inmobi");
                            params.put("type", "interstitial");
                            params.put("status", "loaded");
                            params.put("info", "already_loaded");
                            BL_Events.sendRuntimeEvent("InMobiEvent", params);
                        }
                        else {
                            print_debug("load new interstitial");
                            interstitial.load();
                        }
                    }
                });

                L.pushBoolean(true);
            }

            return 1;
        }
    }

    // Turns banner callbacks into InMobiEvent events of type banner (loaded, noads, clicked) and
    // reapplies the requested visibility after each successful load; the other callbacks only log.
    @SuppressWarnings("CanBeFinal")
    private class bannerListener implements InMobiBanner.BannerAdListener {
        @Override
        public void onAdLoadSucceeded(InMobiBanner inMobiBanner) {
            print_debug("banner onAdLoadSucceeded");
            Map<String, String> params = new HashMap<>();
            params.put("provider", "inmobi");
            params.put("type", "banner");
            params.put("status", "loaded");
            BL_Events.sendRuntimeEvent("InMobiEvent", params);
            // Setting GONE first and VISIBLE only when banner_visibility is true lets the stored
            // flag decide the final state, so a hide_banner issued while the load was under way
            // keeps the banner hidden when the ad arrives.
            if (banner != null) {
                banner.setVisibility(View.GONE);
                if (banner_visibility) {banner.setVisibility(View.VISIBLE);}
            }
        }

        @Override
        public void onAdLoadFailed(InMobiBanner inMobiBanner, InMobiAdRequestStatus inMobiAdRequestStatus) {
            print_debug("banner onAdLoadFailed");
            Map<String, String> params = new HashMap<>();
            params.put("provider", "inmobi");
            params.put("type", "banner");
            params.put("status", "noads");
            params.put("info", inMobiAdRequestStatus.getMessage());
            BL_Events.sendRuntimeEvent("InMobiEvent", params);
        }

        @Override
        public void onAdDisplayed(InMobiBanner inMobiBanner) {
            print_debug("banner onAdDisplayed");
        }

        @Override
        public void onAdDismissed(InMobiBanner inMobiBanner) {
            print_debug("banner onAdDismissed");
        }

        @Override
        public void onAdInteraction(InMobiBanner inMobiBanner, Map<Object, Object> map) {
            print_debug("banner onAdInteraction");
            Map<String, String> params = new HashMap<>();
            params.put("provider", "inmobi");
            params.put("type", "banner");
            params.put("status", "clicked");
            BL_Events.sendRuntimeEvent("InMobiEvent", params);

            // Each interaction parameter is printed as value then key, which shows only in debug
            // mode.
            for (Object key : map.keySet()) {
                Object value = map.get(key);
                print_debug("param " + value + " " + key);
            }
        }

        @Override
        public void onUserLeftApplication(InMobiBanner inMobiBanner) {
            print_debug("banner onUserLeftApplication");
        }

        @Override
        public void onAdRewardActionCompleted(InMobiBanner inMobiBanner, Map<Object, Object> map) {
            print_debug("banner onAdRewardActionCompleted");
        }
    }

    private class hide_banner implements NamedJavaFunction {
        @Override
        public String getName() {
            return "hide_banner";
        }

        @SuppressWarnings({"Convert2Lambda", "RedundantSuppression"})
        @Override
        public int invoke(LuaState L) {
            // Returns false only when there is no activity; otherwise true once the hide is
            // queued.
            print_debug("hide_banner");
            final CoronaActivity activity = CoronaEnvironment.getCoronaActivity();

            if (activity == null) {
                print_debug("No activity");
                L.pushBoolean(false);
            } else {

                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The flag is stored even when no banner exists yet; a later load_banner
                        // call sets it back to true.
                        banner_visibility = false;
                        if (banner != null) {
                            banner.setVisibility(View.GONE);
                            print_debug("set banner hidden");
                        }
                    }
                });

                L.pushBoolean(true);
            }

            return 1;
        }
    }

    @SuppressWarnings("RedundantSuppression")
    private class show_banner implements NamedJavaFunction {
        @Override
        public String getName() { return "show_banner";
        }

        @SuppressWarnings({"Convert2Lambda", "RedundantSuppression"})
        @Override
        public int invoke(LuaState L) {
            print_debug("show_banner");
            final CoronaActivity activity = CoronaEnvironment.getCoronaActivity();

            if (activity == null) {
                print_debug("No activity");
                L.pushBoolean(false);
            } else {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Setting the flag with no banner present makes the next successful banner
                        // load end visible.
                        banner_visibility = true;
                        if (banner != null) {
                            banner.setVisibility(View.VISIBLE);
                            print_debug("set banner visible");
                        }
                    }
                });
                L.pushBoolean(true);
            }

            return 1;
        }
    }

    private class load_banner implements NamedJavaFunction {
        @Override
        public String getName() { return "load_banner"; }

        // load_banner(placement_id, position) position: top/bottom
        @SuppressWarnings({"Convert2Lambda", "RedundantSuppression"})
        @Override
        public int invoke(LuaState L) {
            print_debug("load_banner");
            // A missing or non-numeric placement id returns false before any UI work.
            final String placement_id = L.checkString(1, "");
            if (!is_placement_id(placement_id)) {
                L.pushBoolean(false);
                return 1;
            }
            // Any value other than "bottom", including the default "top" or a misspelling, places
            // the banner at the top.
            final String banner_position = L.checkString(2, "top");
            final CoronaActivity activity = CoronaEnvironment.getCoronaActivity();

            if (activity == null) {
                print_debug("No activity");
                L.pushBoolean(false);
            } else {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // A load call always asks for a visible banner, overriding an earlier
                        // hide_banner.
                        banner_visibility = true;
                        if (banner==null) {

                            print_debug("create new banner for placement " + placement_id);

                            // The placement id was checked to parse as a long.
                            banner = new InMobiBanner(activity, Long.parseLong(placement_id));
                            banner.setListener(new bannerListener());
                            // The SDK refreshes the banner ad every 45 seconds.
                            banner.setRefreshInterval(45);

                            // The banner goes into Corona's overlay FrameLayout, so its gravity
                            // alone sets where it appears.
                            FrameLayout layout = activity.getOverlayView();

                            FrameLayout.LayoutParams adsParams;


                            Context context = CoronaEnvironment.getApplicationContext();
                            DisplayMetrics metrics = context.getResources().getDisplayMetrics();

                            float w_dp = 320; float h_dp = 50;

                            // Converts the 320 x 50 dp banner size to pixels; at density 2.625
                            // that gives 840 x 131.25.
                            float w_pixels = metrics.density * w_dp;
                            float h_pixels = metrics.density * h_dp;

                            // Adding 0.5 before the int cast rounds to the nearest pixel for
                            // positive sizes: 840.5 becomes 840 and 131.75 becomes 131.
                            int w_pixels_rnd = ( int )( w_pixels + 0.5f ); int h_pixels_rnd = ( int )( h_pixels + 0.5f );

                            print_debug("w " + w_pixels_rnd + " h " + h_pixels_rnd);

                            // Gravity.CENTER combined with TOP or BOTTOM centres the banner
                            // horizontally along that edge.
                            if (banner_position.equals("bottom")) {adsParams = new FrameLayout.LayoutParams(w_pixels_rnd, h_pixels_rnd, Gravity.BOTTOM | Gravity.CENTER);
                            }
                            else
                            {
                                adsParams = new FrameLayout.LayoutParams(w_pixels_rnd, h_pixels_rnd, Gravity.TOP | Gravity.CENTER);
                            }

                            InMobiBanner currentBanner = banner;

                            // Size and position are fixed here when the banner is added; no later
                            // call changes them.
                            if (currentBanner != null) {layout.addView(currentBanner, adsParams);}
                            banner.load();

                        }
                        else
                        {
                            // An existing banner is only made visible again: there is no new load
                            // and no change of position, whatever placement id or position this
                            // call passed.
                            banner.setVisibility(View.VISIBLE);
                        }


                    }
                });

                // true means only that the banner work was queued; loaded or noads follows as an
                // event.
                L.pushBoolean(true);
            }

            return 1;
        }
    }

    // Passes the account id to the SDK on the UI thread; true means only that initialization was
    // queued, not that it succeeded.
    private class init implements NamedJavaFunction {
        @Override
        public String getName() { return "init"; }

        @SuppressLint("DefaultLocale")
        @SuppressWarnings({"Convert2Lambda", "RedundantSuppression"})
        @Override
        public int invoke(LuaState L) {
            print_debug("init");
            // A missing argument becomes "", which is passed to the SDK as is, since no check is
            // made here.
            final String account_id = L.checkString(1, "");
            final CoronaActivity activity = CoronaEnvironment.getCoronaActivity();

            if (activity == null) {
                print_debug("No activity");
                L.pushBoolean(false);
            } else {
                print_debug( "Init with account_id: " + account_id);
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        InMobiSdk.init(activity, account_id);
                    }
                });
                L.pushBoolean(true);
            }

            return 1;
        }
    }



}
