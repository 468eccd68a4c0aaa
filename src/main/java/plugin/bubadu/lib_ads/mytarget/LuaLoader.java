/*
 * Bridges Lua scripts in a Corona app to the myTarget ad SDK for one banner, one interstitial and
 * one rewarded video. invoke registers the Lua functions. The load functions create each ad object
 * once and request content. myTarget listener callbacks set the shared loaded flags and pass
 * status maps to BL_Events.sendRuntimeEvent, and the show functions display an ad only while its
 * flag is set. Banner view work is posted to the UI thread, while interstitial and rewarded calls
 * run on the calling thread. Every call into Corona or myTarget goes through a SafeDK wrapper that
 * logs it, skips it when DexBridge reports the package disabled, and otherwise times it with
 * StartTimeStats.
 */
package plugin.bubadu.lib_ads.mytarget;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.FrameLayout;
import android.widget.FrameLayout.LayoutParams;

import com.ansca.corona.CoronaActivity;
import com.ansca.corona.CoronaEnvironment;
import com.ansca.corona.CoronaLua;
import com.ansca.corona.CoronaRuntime;
import com.ansca.corona.CoronaRuntimeListener;
import com.bubadu.utils.BL_Events;
import com.my.target.ads.InterstitialAd;
import com.my.target.ads.MyTargetView;
import com.naef.jnlua.JavaFunction;
import com.naef.jnlua.LuaState;
import com.naef.jnlua.NamedJavaFunction;
import com.safedk.android.SafeDK;
import com.safedk.android.analytics.StartTimeStats;
import com.safedk.android.internal.DexBridge;
import com.safedk.android.utils.Logger;

import java.util.HashMap;
import java.util.Map;

/**
* Implements the Lua interface for a Corona plugin.
*/
@SuppressWarnings("all")
public class LuaLoader implements JavaFunction, CoronaRuntimeListener  {
    /**
     * Prefix for every debug line, so output reads like "plugin.mytarget 1.01: load_banner".
     */
    private static final String TAG = "plugin.mytarget 1.01";
    private static final String PLUGIN_VERSION = "plugin.bubadu.lib_ads.mytarget 1.01";
    /**
     * The single banner view, created on the UI thread by the first load_banner call and reused by
     * every later call until the runtime exits.
     */
    private MyTargetView banner;
    /**
     * Created lazily by load_interstitial. It shares its type with rewarded_video, and the two
     * differ only by the listener attached, which decides the event type and loaded flag it
     * updates.
     */
    private InterstitialAd interstitial;
    private InterstitialAd rewarded_video;
    /**
     * Set from Lua through SetDebugMode; while false, print_debug produces no output.
     */
    private boolean debug_mode = false;

    /**
     * Last visibility requested from Lua. It is kept even while no banner exists, so
     * bannerListener.onLoad can respect a hide request made before the ad arrived.
     */
    private boolean banner_visibility = true;
    /**
     * Set by bannerListener.onLoad and cleared by onNoAd and init. load_banner asks for a new ad
     * only while this is false.
     */
    private boolean banner_loaded = false;
    /**
     * True from a successful load until show_interstitial consumes it, so one load allows one
     * show.
     */
    private boolean interstitial_loaded = false;
	/**
	 * Same one-load-one-show rule as interstitial_loaded, applied to rewarded_video and
	 * show_video.
	 */
	private boolean rewarded_loaded = false;
	private int fListener = -1;

    /**
     * Writes to standard output rather than the Android log, and only when debug mode is on.
     */
    private void print_debug(String msg){
		if(debug_mode) System.out.println(TAG + ": " + msg);
	}
    /**
    * Creates a new Lua interface to this plugin.
    */
    @SuppressWarnings("unused")
    public LuaLoader() {
        // Set up this plugin to listen for Corona runtime events to be received by methods
        // onLoaded(), onStarted(), onSuspended(), onResumed(), and onExiting().
        coronaAddRuntimeListener(this);
    }

    // -------------------------------------------------------
    // Plugin lifecycle events
    // -------------------------------------------------------

	@Override
    public void onLoaded(CoronaRuntime runtime) {
        print_debug("onLoaded");
    }

	@Override
    public void onStarted(CoronaRuntime runtime) {
        print_debug("onStarted");
    }

    /**
    * Pauses the banner on the UI thread.
    */
	@Override
    public void onSuspended(CoronaRuntime runtime) {
        // The banner is a view, so pausing is posted to the UI thread; nothing happens if no
        // activity is available or the banner was never created.
        print_debug("onSuspended");
		final CoronaActivity activity = coronaGetCoronaActivity();
		if (activity == null) {
			print_debug("No activity");
		} else {
			coronaRunOnUiThread(activity, new Runnable() {
				@Override
				public void run() {
					if(banner != null) {
						myTargetViewPause(banner);
					}
				}
				// Logs the call, returns without pausing when DexBridge reports the myTarget
				// package disabled, and otherwise brackets MyTargetView.pause() with
				// StartTimeStats measurements keyed by the method signature. The other wrappers in
				// this class follow the same pattern for their own call.
				public static void myTargetViewPause(MyTargetView myTargetView) {
					Logger.d("myTarget|SafeDK: Call> Lcom/my/target/ads/MyTargetView;->pause()V");
					if (!DexBridge.isSDKEnabled("com.my.target")) return;
					StartTimeStats.getInstance().startMeasure("com.my.target","Lcom/my/target/ads/MyTargetView;->pause()V");
					myTargetView.pause();
					StartTimeStats.getInstance().stopMeasure("Lcom/my/target/ads/MyTargetView;->pause()V");
				}
			});
		}
    }

    /**
    * Resumes the banner on the UI thread.
    */
	@Override
    public void onResumed(CoronaRuntime runtime) {
        // Mirror of onSuspended, resuming the banner on the UI thread when it exists.
        print_debug("onResumed");
		final CoronaActivity activity = coronaGetCoronaActivity();
		if (activity == null) {
			print_debug("No activity");
		} else {
			coronaRunOnUiThread(activity, new Runnable() {
				@Override
				public void run() {
					if(banner != null) {
						myTargetViewResume(banner);
					}
				}
				public static void myTargetViewResume(MyTargetView myTargetView) {
					Logger.d("myTarget|SafeDK: Call> Lcom/my/target/ads/MyTargetView;->resume()V");
					if (!DexBridge.isSDKEnabled("com.my.target")) return;
					StartTimeStats.getInstance().startMeasure("com.my.target","Lcom/my/target/ads/MyTargetView;->resume()V");
					myTargetView.resume();
					StartTimeStats.getInstance().stopMeasure("Lcom/my/target/ads/MyTargetView;->resume()V");
				}
			});
		}
    }

    /**
    * Destroys the ads on the UI thread and releases the Lua listener reference.
    */
	@Override
    public void onExiting(CoronaRuntime runtime) {
        // Tears down all three ads inside one UI-thread runnable. The Lua reference release at the
        // end runs right away on the calling thread and does not wait for that runnable.
        print_debug("onExiting");
		final CoronaActivity activity = coronaGetCoronaActivity();
		if (activity == null) {
			print_debug("No activity");
		} else {
			coronaRunOnUiThread(activity, new Runnable() {
				@Override
				public void run() {
					// Each ad is destroyed only if its load function ever created it.
					if(interstitial != null) {
						interstitialAdDestroy(interstitial);
					}
					if(rewarded_video != null) {
						interstitialAdDestroy(rewarded_video);
					}
					if(banner != null) {
						// The banner is detached from its parent before destroy so the overlay
						// layout no longer holds the view.
						ViewGroup parent = (ViewGroup) myTargetViewGetParent(banner);
						if(parent != null) {
							parent.removeView(banner);
						}
						myTargetViewDestroy(banner);
					}
				}
				public static void interstitialAdDestroy(InterstitialAd interstitialAd) {
					Logger.d("myTarget|SafeDK: Call> Lcom/my/target/ads/InterstitialAd;->destroy()V");
					if (!DexBridge.isSDKEnabled("com.my.target")) return;
					StartTimeStats.getInstance().startMeasure("com.my.target","Lcom/my/target/ads/InterstitialAd;->destroy()V");
					interstitialAd.destroy();
					StartTimeStats.getInstance().stopMeasure("Lcom/my/target/ads/InterstitialAd;->destroy()V");
				}
				public static void myTargetViewDestroy(MyTargetView myTargetView) {
					Logger.d("myTarget|SafeDK: Call> Lcom/my/target/ads/MyTargetView;->destroy()V");
					if (!DexBridge.isSDKEnabled("com.my.target")) return;
					StartTimeStats.getInstance().startMeasure("com.my.target","Lcom/my/target/ads/MyTargetView;->destroy()V");
					myTargetView.destroy();
					StartTimeStats.getInstance().stopMeasure("Lcom/my/target/ads/MyTargetView;->destroy()V");
				}
				public static ViewParent myTargetViewGetParent(MyTargetView myTargetView) {
					Logger.d("myTarget|SafeDK: Call> Lcom/my/target/ads/MyTargetView;->getParent()Landroid/view/ViewParent;");
					// With the myTarget package disabled, this returns a generated empty ViewGroup
					// rather than the real parent, so the null check passes and removeView runs on
					// that object.
					if (!DexBridge.isSDKEnabled("com.my.target")) return (ViewGroup) DexBridge.generateEmptyObject("Landroid/view/ViewGroup;");
					StartTimeStats.getInstance().startMeasure("com.my.target","Lcom/my/target/ads/MyTargetView;->getParent()Landroid/view/ViewParent;");
					ViewParent result = myTargetView.getParent();
					StartTimeStats.getInstance().stopMeasure("Lcom/my/target/ads/MyTargetView;->getParent()Landroid/view/ViewParent;");
					return result;
				}
			});
		}
		// Releases whatever Lua registry reference fListener holds, then marks it as holding none
		// with -1.
		coronaDeleteRef(coronaGetLuaState(runtime), fListener);
        fListener = -1;
    }

    // -------------------------------------------------------
    // Plugin implementation
    // -------------------------------------------------------

    @SuppressWarnings("unused")
    @Override
    public int invoke(LuaState L) {
        // Register this plugin into Lua with the following functions.
        NamedJavaFunction[] luaFunctions = new NamedJavaFunction[] {
				new init(),
                new load_banner(),
                new show_banner(),
                new hide_banner(),
                new show_interstitial(),
                new load_interstitial(),
				new load_video(),
				new show_video(),
				new SetDebugMode()
        };

        // Register this plugin into Lua.
        String libName = L.toString(1);
        // The library name is read from stack index 1, the name passed to require, so the table is
        // registered under whatever name the script used.
        L.register(libName, luaFunctions);

        // Returning 1 indicates that the Lua require() function will return the above Lua table.
        return 1;
    }

	/**
	 * Lua function init(): returns true when a Corona activity is available and false otherwise.
	 */
	private class init implements NamedJavaFunction {

        @Override
        public String getName() {
            return "init";
        }

        @SuppressWarnings("unused")
        @Override
        public int invoke(final LuaState L) {
            print_debug("init");
			// Clearing the three flags makes the next load call request fresh content and blocks
			// the show functions until a new onLoad. The ad objects themselves are kept.
			banner_loaded = false;
			interstitial_loaded = false;
			rewarded_loaded = false;
			CoronaActivity activity = coronaGetCoronaActivity();
			if (activity == null) {
				print_debug("No activity");
				L.pushBoolean(false);
			} else {
				L.pushBoolean(true);
			}
            return 1;
        }
    }

    /**
     * Lua function load_banner(slotId, position): creates the banner on first use and requests an
     * ad. It returns immediately, and the outcome arrives later as a MyTargetEvent.
     */
    private class load_banner implements NamedJavaFunction {

        @Override
        public String getName() {
            return "load_banner";
        }

        @SuppressWarnings("unused")
        @Override
        public int invoke(final LuaState L) {
            print_debug("load_banner");
            int slot_id;
            final String banner_position;
            try {
                // The slot id arrives as a string. The default "" makes Integer.parseInt throw, so
                // a missing or non-numeric id such as "abc" returns false, while "12345" gives
                // slot 12345.
                String slot_id_param = L.checkString(1, "");
                slot_id = Integer.parseInt(slot_id_param);
                // Only the exact string "bottom" anchors the banner to the bottom. "top", "Bottom"
                // or any other value falls through to the top-centred layout.
                banner_position = L.checkString(2, "top");
                print_debug("slot_id_param: " + slot_id_param);
            } catch (Exception ex) {
                ex.printStackTrace();
                L.pushBoolean(false);
                return 1;
            }
			final CoronaActivity activity = coronaGetCoronaActivity();
			if (activity == null) {
				print_debug("No activity");
				L.pushBoolean(false);
				return 1;
			}
			// Effectively-final copy so the UI-thread runnable can capture the parsed id.
			final int finalSlot_id = slot_id;
			coronaRunOnUiThread(activity, new Runnable() {
				@Override
				public void run() {
					// Set before any load so the onLoad callback shows the banner; this undoes an
					// earlier hide_banner.
					banner_visibility = true;
					// The banner is built only once. On later calls the slot id and position
					// arguments are ignored, and the existing view is simply made visible again.
					if (banner == null) {
						print_debug("create new banner");
						banner = new MyTargetView(activity);
						newMyTargetView(banner, finalSlot_id);
						myTargetViewSetListener(banner, new bannerListener());
						// The banner sits in Corona's overlay FrameLayout, centred horizontally,
						// with its size left to its own content.
						FrameLayout layout = coronaGetOverlayView(activity);
						LayoutParams adsParams;
						if (banner_position.equals("bottom")) {
							adsParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
						} else {
							adsParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.CENTER_HORIZONTAL);
						}
						if (banner != null) layout.addView(banner, adsParams);
					} else {
						myTargetViewSetVisibility(banner, View.VISIBLE);
					}
					// Skips the request while an ad is already loaded. onNoAd clears the flag, so
					// calling load_banner again after a failure retries.
					if (!banner_loaded) {
						print_debug("reload banner");
						myTargetViewLoad(banner);
					}
				}

				// When the Corona package is disabled, this returns a new FrameLayout built on the
				// application context. That layout is attached to no window, so a banner added to
				// it is not shown.
				public static FrameLayout coronaGetOverlayView(CoronaActivity coronaActivity) {
					Logger.d("Corona|SafeDK: Call> Lcom/ansca/corona/CoronaActivity;->getOverlayView()Landroid/widget/FrameLayout;");
					if (!DexBridge.isSDKEnabled("com.ansca.corona")) return new FrameLayout(SafeDK.getInstance().getApplicationContext());
					StartTimeStats.getInstance().startMeasure("com.ansca.corona","Lcom/ansca/corona/CoronaActivity;->getOverlayView()Landroid/widget/FrameLayout;");
					FrameLayout result = coronaActivity.getOverlayView();
					StartTimeStats.getInstance().stopMeasure("Lcom/ansca/corona/CoronaActivity;->getOverlayView()Landroid/widget/FrameLayout;");
					return result;
				}

				// Binds the new view to its slot id; this happens before the listener is set and
				// the view is added.
				public static void newMyTargetView(MyTargetView myTargetView, int slotId) {
					Logger.d("myTarget|SafeDK: Call> Lcom/my/target/ads/MyTargetView;->init(I)V");
					if (!DexBridge.isSDKEnabled("com.my.target")) return;
					StartTimeStats.getInstance().startMeasure("com.my.target","Lcom/my/target/ads/MyTargetView;->init(I)V");
					myTargetView.init(slotId);
					StartTimeStats.getInstance().stopMeasure("Lcom/my/target/ads/MyTargetView;->init(I)V");
				}

				public static void myTargetViewLoad(MyTargetView myTargetView) {
					Logger.d("myTarget|SafeDK: Call> Lcom/my/target/ads/MyTargetView;->load()V");
					if (!DexBridge.isSDKEnabled("com.my.target")) return;
					StartTimeStats.getInstance().startMeasure("com.my.target","Lcom/my/target/ads/MyTargetView;->load()V");
					myTargetView.load();
					StartTimeStats.getInstance().stopMeasure("Lcom/my/target/ads/MyTargetView;->load()V");
				}

				public static void myTargetViewSetListener(MyTargetView myTargetView, MyTargetView.MyTargetViewListener listener) {
					Logger.d("myTarget|SafeDK: Call> Lcom/my/target/ads/MyTargetView;->setListener(Lcom/my/target/ads/MyTargetView$MyTargetViewListener;)V");
					if (!DexBridge.isSDKEnabled("com.my.target")) return;
					StartTimeStats.getInstance().startMeasure("com.my.target","Lcom/my/target/ads/MyTargetView;->setListener(Lcom/my/target/ads/MyTargetView$MyTargetViewListener;)V");
					myTargetView.setListener(listener);
					StartTimeStats.getInstance().stopMeasure("Lcom/my/target/ads/MyTargetView;->setListener(Lcom/my/target/ads/MyTargetView$MyTargetViewListener;)V");
				}

				public static void myTargetViewSetVisibility(MyTargetView myTargetView, int visibility) {
					Logger.d("myTarget|SafeDK: Call> Lcom/my/target/ads/MyTargetView;->setVisibility(I)V");
					if (!DexBridge.isSDKEnabled("com.my.target")) return;
					StartTimeStats.getInstance().startMeasure("com.my.target","Lcom/my/target/ads/MyTargetView;->setVisibility(I)V");
					myTargetView.setVisibility(visibility);
					StartTimeStats.getInstance().stopMeasure("Lcom/my/target/ads/MyTargetView;->setVisibility(I)V");
				}
			});
            // push results
            L.pushBoolean(true);
            // True only means the work was queued on the UI thread. Whether an ad arrived is
            // reported through MyTargetEvent.
            return 1;
        }
    }

    /**
     * Lua function show_banner(): returns false only when no activity exists, even if no banner
     * has been created yet.
     */
    private class show_banner implements NamedJavaFunction {

        @Override
        public String getName() {
            return "show_banner";
        }

        @SuppressWarnings("unused")
        @Override
        public int invoke(final LuaState L) {
            print_debug("show_banner");
			final CoronaActivity activity = coronaGetCoronaActivity();
			if (activity == null) {
				print_debug("No activity");
				L.pushBoolean(false);
				return 1;
			}
			coronaRunOnUiThread(activity, new Runnable() {
				@Override
				public void run() {
					// The request is recorded even when no banner exists, and a later load then
					// shows the banner once its ad arrives.
					banner_visibility = true;
					if (banner != null) {
						myTargetViewSetVisibility(banner, View.VISIBLE);
						print_debug("set banner visible");
					}
				}

				public static void myTargetViewSetVisibility(MyTargetView myTargetView, int visibility) {
					Logger.d("myTarget|SafeDK: Call> Lcom/my/target/ads/MyTargetView;->setVisibility(I)V");
					if (!DexBridge.isSDKEnabled("com.my.target")) return;
					StartTimeStats.getInstance().startMeasure("com.my.target","Lcom/my/target/ads/MyTargetView;->setVisibility(I)V");
					myTargetView.setVisibility(visibility);
					StartTimeStats.getInstance().stopMeasure("Lcom/my/target/ads/MyTargetView;->setVisibility(I)V");
				}
			});
			// push results
            L.pushBoolean(true);
            return 1;
        }
    }

    /**
     * Lua function hide_banner(): the reverse of show_banner, with the same return rules.
     */
    private class hide_banner implements NamedJavaFunction {

        @Override
        public String getName() {
            return "hide_banner";
        }

        @SuppressWarnings("unused")
        @Override
        public int invoke(final LuaState L) {
            print_debug("hide_banner");
			final CoronaActivity activity = coronaGetCoronaActivity();
			if (activity == null) {
				print_debug("No activity");
				L.pushBoolean(false);
				return 1;
			}
			coronaRunOnUiThread(activity, new Runnable() {
				@Override
				public void run() {
					// Cleared so that an ad finishing its load after this call stays hidden.
					banner_visibility = false;
					if (banner != null) {
						// GONE rather than INVISIBLE, so the hidden banner takes no room in the
						// overlay layout.
						myTargetViewSetVisibility(banner, View.GONE);
						print_debug("set banner hidden");
					}
				}

				public static void myTargetViewSetVisibility(MyTargetView myTargetView, int visibility) {
					Logger.d("myTarget|SafeDK: Call> Lcom/my/target/ads/MyTargetView;->setVisibility(I)V");
					if (!DexBridge.isSDKEnabled("com.my.target")) return;
					StartTimeStats.getInstance().startMeasure("com.my.target","Lcom/my/target/ads/MyTargetView;->setVisibility(I)V");
					myTargetView.setVisibility(visibility);
					StartTimeStats.getInstance().stopMeasure("Lcom/my/target/ads/MyTargetView;->setVisibility(I)V");
				}
			});
			// push results
            L.pushBoolean(true);
            return 1;
        }
    }

	/**
	 * Receives banner results from myTarget. Each callback sends a MyTargetEvent map with provider
	 * "mytarget", type "banner" and a status.
	 */
	private class bannerListener implements MyTargetView.MyTargetViewListener {
		@Override
		public void onLoad(MyTargetView myTargetView) {
			print_debug("onLoad");
			// Marks the banner as loaded so later load_banner calls skip the request, then calls
			// start() on the view before reporting "loaded".
			banner_loaded = true;
			myTargetViewStart(myTargetView);
			Map<String, String> map = new HashMap<>();
			map.put("provider", "mytarget");
			map.put("type", "banner");
			map.put("status", "loaded");
			BL_Events.sendRuntimeEvent("MyTargetEvent", map);
			if (banner != null) {
				// The banner is first forced to GONE and made VISIBLE again only when the last Lua
				// request was to show it. If hide_banner ran while loading, the banner stays GONE.
				myTargetViewSetVisibility(banner, View.GONE);
				if (banner_visibility) {
					myTargetViewSetVisibility(banner, View.VISIBLE);
				}
			}
		}

		@Override
		public void onNoAd(String reason, MyTargetView myTargetView) {
			print_debug("onNoAd");
			// Clearing the flag lets the next load_banner request a new ad. The SDK's reason
			// string travels in the "info" entry.
			banner_loaded = false;
			Map<String, String> map = new HashMap<>();
			map.put("provider", "mytarget");
			map.put("type", "banner");
			map.put("status", "noads");
			map.put("info", reason);
			BL_Events.sendRuntimeEvent("MyTargetEvent", map);
		}

		@Override
		public void onClick(MyTargetView myTargetView) {
			print_debug("onClick");
			Map<String, String> map = new HashMap<>();
			map.put("provider", "mytarget");
			map.put("type", "banner");
			map.put("status", "clicked");
			BL_Events.sendRuntimeEvent("MyTargetEvent", map);
		}

		public static void myTargetViewSetVisibility(MyTargetView myTargetView, int visibility) {
			Logger.d("myTarget|SafeDK: Call> Lcom/my/target/ads/MyTargetView;->setVisibility(I)V");
			if (!DexBridge.isSDKEnabled("com.my.target")) return;
			StartTimeStats.getInstance().startMeasure("com.my.target","Lcom/my/target/ads/MyTargetView;->setVisibility(I)V");
			myTargetView.setVisibility(visibility);
			StartTimeStats.getInstance().stopMeasure("Lcom/my/target/ads/MyTargetView;->setVisibility(I)V");
		}

		public static void myTargetViewStart(MyTargetView myTargetView) {
			Logger.d("myTarget|SafeDK: Call> Lcom/my/target/ads/MyTargetView;->start()V");
			if (!DexBridge.isSDKEnabled("com.my.target")) return;
			StartTimeStats.getInstance().startMeasure("com.my.target","Lcom/my/target/ads/MyTargetView;->start()V");
			myTargetView.start();
			StartTimeStats.getInstance().stopMeasure("Lcom/my/target/ads/MyTargetView;->start()V");
		}
	}


    /**
     * Lua function load_interstitial(slotId): parses the slot id like load_banner and returns
     * false for a missing or non-numeric id or when no activity exists.
     */
    private class load_interstitial implements NamedJavaFunction {

        @Override
        public String getName() {
            return "load_interstitial";
        }

        @SuppressWarnings("unused")
        @Override
        public int invoke(final LuaState L) {
            print_debug("load_interstitial");
            int slot_id;
            try {
                String slot_id_param = L.checkString(1, "");
                slot_id = Integer.parseInt(slot_id_param);
                print_debug("slot_id_param: " + slot_id_param);
            } catch (Exception ex) {
                ex.printStackTrace();
                L.pushBoolean(false);
                return 1;
            }
			final CoronaActivity activity = coronaGetCoronaActivity();
			if (activity == null) {
				print_debug("No activity");
				L.pushBoolean(false);
				return 1;
			}
			final int finalSlot_id = slot_id;
			// Created once; the slot id from the first creation stays in use and later ids are
			// ignored.
			if(interstitial == null){
				// When the myTarget package is disabled, the constructor wrapper returns null. The
				// setListener and load wrappers then return before touching it, and the next call
				// tries to create the ad again.
				interstitial = newInterstitialAd(finalSlot_id, activity);
				interstitialAdSetListener(interstitial, new interstitialAdListener());
			}
			// A load is requested on every call, even when an ad is already loaded, and it runs on
			// the Lua calling thread rather than the UI thread.
			interstitialAdLoad(interstitial);
			// push results
            L.pushBoolean(true);
            return 1;
        }

		/**
		 * Creation wrapper that gives null instead of an InterstitialAd when the myTarget package
		 * is disabled.
		 */
		public static InterstitialAd newInterstitialAd(int slotId, Context context) {
			Logger.d("myTarget|SafeDK: Call> Lcom/my/target/ads/InterstitialAd;-><init>(ILandroid/content/Context;)V");
			if (!DexBridge.isSDKEnabled("com.my.target")) return null;
			StartTimeStats.getInstance().startMeasure("com.my.target","Lcom/my/target/ads/InterstitialAd;-><init>(ILandroid/content/Context;)V");
			InterstitialAd result = new InterstitialAd(slotId, context);
			StartTimeStats.getInstance().stopMeasure("Lcom/my/target/ads/InterstitialAd;-><init>(ILandroid/content/Context;)V");
			return result;
		}

		public static void interstitialAdLoad(InterstitialAd interstitialAd) {
			Logger.d("myTarget|SafeDK: Call> Lcom/my/target/ads/InterstitialAd;->load()V");
			if (!DexBridge.isSDKEnabled("com.my.target")) return;
			StartTimeStats.getInstance().startMeasure("com.my.target","Lcom/my/target/ads/InterstitialAd;->load()V");
			interstitialAd.load();
			StartTimeStats.getInstance().stopMeasure("Lcom/my/target/ads/InterstitialAd;->load()V");
		}

		public static void interstitialAdSetListener(InterstitialAd interstitialAd, InterstitialAd.InterstitialAdListener listener) {
			Logger.d("myTarget|SafeDK: Call> Lcom/my/target/ads/InterstitialAd;->setListener(Lcom/my/target/ads/InterstitialAd$InterstitialAdListener;)V");
			if (!DexBridge.isSDKEnabled("com.my.target")) return;
			StartTimeStats.getInstance().startMeasure("com.my.target","Lcom/my/target/ads/InterstitialAd;->setListener(Lcom/my/target/ads/InterstitialAd$InterstitialAdListener;)V");
			interstitialAd.setListener(listener);
			StartTimeStats.getInstance().stopMeasure("Lcom/my/target/ads/InterstitialAd;->setListener(Lcom/my/target/ads/InterstitialAd$InterstitialAdListener;)V");
		}
    }

    /**
     * Reports interstitial results as MyTargetEvent maps with type "interstitial". Only onLoad and
     * onNoAd change interstitial_loaded, and the display, dismiss, click and video-completion
     * callbacks just report a status.
     */
    private class interstitialAdListener implements InterstitialAd.InterstitialAdListener {
        @Override
        public void onLoad(InterstitialAd interstitialAd) {
            print_debug("onLoad");
            // Allows exactly one show_interstitial to succeed.
            interstitial_loaded = true;
			Map<String, String> map = new HashMap<>();
			map.put("provider", "mytarget");
			map.put("type", "interstitial");
			map.put("status", "loaded");
			BL_Events.sendRuntimeEvent("MyTargetEvent", map);
        }

        @Override
        public void onNoAd(String reason, InterstitialAd interstitialAd) {
            print_debug("onNoAd");
			// A failed load leaves show_interstitial returning false until a later load succeeds.
			interstitial_loaded = false;
			Map<String, String> map = new HashMap<>();
			map.put("provider", "mytarget");
			map.put("type", "interstitial");
			map.put("status", "noads");
			map.put("info", reason);
			BL_Events.sendRuntimeEvent("MyTargetEvent", map);
        }

        @Override
        public void onClick(InterstitialAd interstitialAd) {
            print_debug("onClick");
			Map<String, String> map = new HashMap<>();
			map.put("provider", "mytarget");
			map.put("type", "interstitial");
			map.put("status", "clicked");
			BL_Events.sendRuntimeEvent("MyTargetEvent", map);
        }

        @Override
        public void onDisplay(InterstitialAd interstitialAd) {
            print_debug("onDisplay");
			Map<String, String> map = new HashMap<>();
			map.put("provider", "mytarget");
			map.put("type", "interstitial");
			map.put("status", "opened");
			BL_Events.sendRuntimeEvent("MyTargetEvent", map);
        }

        @Override
        public void onDismiss(InterstitialAd interstitialAd) {
            print_debug("onDismiss");
			Map<String, String> map = new HashMap<>();
			map.put("provider", "mytarget");
			map.put("type", "interstitial");
			map.put("status", "closed");
			BL_Events.sendRuntimeEvent("MyTargetEvent", map);
        }

        @Override
        public void onVideoCompleted(InterstitialAd interstitialAd) {
            print_debug("onVideoCompleted");
			Map<String, String> map = new HashMap<>();
			map.put("provider", "mytarget");
			map.put("type", "interstitial");
			map.put("status", "onVideoCompleted");
			BL_Events.sendRuntimeEvent("MyTargetEvent", map);
        }
    }

    /**
     * Lua function show_interstitial(): returns true when a loaded interstitial was handed to
     * show(), otherwise false.
     */
    private class show_interstitial implements NamedJavaFunction {

        @Override
        public String getName() {
            return "show_interstitial";
        }

        @SuppressWarnings("unused")
        @Override
        public int invoke(final LuaState L) {
            print_debug("show_interstitial");

            // The flag is cleared before show(). If show is called twice after one onLoad, the
            // first call returns true and the second false until another load completes.
            if(interstitial != null && interstitial_loaded) {
                interstitial_loaded = false;
				interstitialAdShow(interstitial);
				// push results
                L.pushBoolean(true);
            }else{
				L.pushBoolean(false);
			}

            return 1;
        }

		public static void interstitialAdShow(InterstitialAd interstitialAd) {
			Logger.d("myTarget|SafeDK: Call> Lcom/my/target/ads/InterstitialAd;->show()V");
			if (!DexBridge.isSDKEnabled("com.my.target")) return;
			StartTimeStats.getInstance().startMeasure("com.my.target","Lcom/my/target/ads/InterstitialAd;->show()V");
			interstitialAd.show();
			StartTimeStats.getInstance().stopMeasure("Lcom/my/target/ads/InterstitialAd;->show()V");
		}
    }

	/**
	 * Same callbacks as interstitialAdListener, but it drives rewarded_loaded and reports type
	 * "rewardedVideo" with its own status names.
	 */
	private class rewardedVideoAdListener implements InterstitialAd.InterstitialAdListener {
		@Override
		public void onLoad(InterstitialAd interstitialAd) {
			print_debug("onLoad");
			rewarded_loaded = true;
			Map<String, String> map = new HashMap<>();
			map.put("provider", "mytarget");
			map.put("type", "rewardedVideo");
			map.put("status", "loaded");
			BL_Events.sendRuntimeEvent("MyTargetEvent", map);
		}

		@Override
		public void onNoAd(String reason, InterstitialAd interstitialAd) {
			print_debug("onNoAd");
			rewarded_loaded = false;
			Map<String, String> map = new HashMap<>();
			map.put("provider", "mytarget");
			map.put("type", "rewardedVideo");
			map.put("status", "noads");
			map.put("info", reason);
			BL_Events.sendRuntimeEvent("MyTargetEvent", map);
		}

		@Override
		public void onClick(InterstitialAd interstitialAd) {
			print_debug("onClick");
			Map<String, String> map = new HashMap<>();
			map.put("provider", "mytarget");
			map.put("type", "rewardedVideo");
			map.put("status", "clicked");
			BL_Events.sendRuntimeEvent("MyTargetEvent", map);
		}

		@Override
		public void onDisplay(InterstitialAd interstitialAd) {
			print_debug("onDisplay");
			Map<String, String> map = new HashMap<>();
			map.put("provider", "mytarget");
			map.put("type", "rewardedVideo");
			// Display is reported as "show_video_started" rather than the interstitial's "opened".
			map.put("status", "show_video_started");
			BL_Events.sendRuntimeEvent("MyTargetEvent", map);
		}

		@Override
		public void onDismiss(InterstitialAd interstitialAd) {
			print_debug("onDismiss");
			Map<String, String> map = new HashMap<>();
			map.put("provider", "mytarget");
			map.put("type", "rewardedVideo");
			map.put("status", "closed");
			BL_Events.sendRuntimeEvent("MyTargetEvent", map);
		}

		@Override
		public void onVideoCompleted(InterstitialAd interstitialAd) {
			print_debug("onVideoCompleted");
			Map<String, String> map = new HashMap<>();
			map.put("provider", "mytarget");
			map.put("type", "rewardedVideo");
			// Completion is reported as "show_video_finished". Lua code can use this status to
			// decide whether the video played to its end.
			map.put("status", "show_video_finished");
			BL_Events.sendRuntimeEvent("MyTargetEvent", map);
		}
	}

	/**
	 * Lua function load_video(slotId): same flow and return values as load_interstitial, but it
	 * fills rewarded_video and attaches rewardedVideoAdListener.
	 */
	private class load_video implements NamedJavaFunction {

		@Override
		public String getName() {
			return "load_video";
		}

		@SuppressWarnings("unused")
		@Override
		public int invoke(final LuaState L) {
            print_debug("load_video");
            int slot_id;
            try {
                String slot_id_param = L.checkString(1, "");
                slot_id = Integer.parseInt(slot_id_param);
                print_debug("slot_id_param: " + slot_id_param);
            } catch (Exception ex) {
                ex.printStackTrace();
                L.pushBoolean(false);
                return 1;
            }
			final CoronaActivity activity = coronaGetCoronaActivity();
			if (activity == null) {
				print_debug("No activity");
				L.pushBoolean(false);
				return 1;
			}
			final int finalSlot_id = slot_id;
			// Created once, like the interstitial; the first slot id used is kept.
			if(rewarded_video == null){
				rewarded_video = newInterstitialAd(finalSlot_id, activity);
				interstitialAdSetListener(rewarded_video, new rewardedVideoAdListener());
			}
			// Requests content on every call, on the Lua calling thread.
			interstitialAdLoad(rewarded_video);
			// push results
			L.pushBoolean(true);
			return 1;
		}

		public static InterstitialAd newInterstitialAd(int slotId, Context context) {
			Logger.d("myTarget|SafeDK: Call> Lcom/my/target/ads/InterstitialAd;-><init>(ILandroid/content/Context;)V");
			if (!DexBridge.isSDKEnabled("com.my.target")) return null;
			StartTimeStats.getInstance().startMeasure("com.my.target","Lcom/my/target/ads/InterstitialAd;-><init>(ILandroid/content/Context;)V");
			InterstitialAd result = new InterstitialAd(slotId, context);
			StartTimeStats.getInstance().stopMeasure("Lcom/my/target/ads/InterstitialAd;-><init>(ILandroid/content/Context;)V");
			return result;
		}

		public static void interstitialAdLoad(InterstitialAd interstitialAd) {
			Logger.d("myTarget|SafeDK: Call> Lcom/my/target/ads/InterstitialAd;->load()V");
			if (!DexBridge.isSDKEnabled("com.my.target")) return;
			StartTimeStats.getInstance().startMeasure("com.my.target","Lcom/my/target/ads/InterstitialAd;->load()V");
			interstitialAd.load();
			StartTimeStats.getInstance().stopMeasure("Lcom/my/target/ads/InterstitialAd;->load()V");
		}

		public static void interstitialAdSetListener(InterstitialAd interstitialAd, InterstitialAd.InterstitialAdListener listener) {
			Logger.d("myTarget|SafeDK: Call> Lcom/my/target/ads/InterstitialAd;->setListener(Lcom/my/target/ads/InterstitialAd$InterstitialAdListener;)V");
			if (!DexBridge.isSDKEnabled("com.my.target")) return;
			StartTimeStats.getInstance().startMeasure("com.my.target","Lcom/my/target/ads/InterstitialAd;->setListener(Lcom/my/target/ads/InterstitialAd$InterstitialAdListener;)V");
			interstitialAd.setListener(listener);
			StartTimeStats.getInstance().stopMeasure("Lcom/my/target/ads/InterstitialAd;->setListener(Lcom/my/target/ads/InterstitialAd$InterstitialAdListener;)V");
		}
	}

    /**
     * Lua function show_video(): returns true only when a loaded rewarded ad was handed to show().
     */
    private class show_video implements NamedJavaFunction {

        @Override
        public String getName() {
            return "show_video";
        }

        @SuppressWarnings("unused")
        @Override
        public int invoke(final LuaState L) {
            print_debug("show_video");

            // The flag is consumed before show(), so one load allows one successful show.
            if(rewarded_video != null && rewarded_loaded) {
                rewarded_loaded = false;
				interstitialAdShow(rewarded_video);
                L.pushBoolean(true);
            }else{
                L.pushBoolean(false);
            }

            return 1;
        }

		public static void interstitialAdShow(InterstitialAd interstitialAd) {
			Logger.d("myTarget|SafeDK: Call> Lcom/my/target/ads/InterstitialAd;->show()V");
			if (!DexBridge.isSDKEnabled("com.my.target")) return;
			StartTimeStats.getInstance().startMeasure("com.my.target","Lcom/my/target/ads/InterstitialAd;->show()V");
			interstitialAd.show();
			StartTimeStats.getInstance().stopMeasure("Lcom/my/target/ads/InterstitialAd;->show()V");
		}
    }

	/**
	 * Lua function SetDebugMode(flag): switches print_debug output on or off.
	 */
	private class SetDebugMode implements NamedJavaFunction {
		@Override
		public String getName() {
			return "SetDebugMode";
		}

		@SuppressWarnings("unused")
		@Override
		public int invoke(final LuaState L) {
			debug_mode = L.checkBoolean(1);
			// Returns zero, so the Lua call gets no results.
			return 0;
		}
	}


	// SafeDK wrappers around Corona calls
	public static void coronaRunOnUiThread(CoronaActivity coronaActivity, Runnable runnable) {
		// When the Corona package is disabled, the runnable is dropped and never runs, so all
		// banner work and ad destruction are skipped.
		Logger.d("Corona|SafeDK: Call> Lcom/ansca/corona/CoronaActivity;->runOnUiThread(Ljava/lang/Runnable;)V");
		if (!DexBridge.isSDKEnabled("com.ansca.corona")) return;
		StartTimeStats.getInstance().startMeasure("com.ansca.corona","Lcom/ansca/corona/CoronaActivity;->runOnUiThread(Ljava/lang/Runnable;)V");
		coronaActivity.runOnUiThread(runnable);
		StartTimeStats.getInstance().stopMeasure("Lcom/ansca/corona/CoronaActivity;->runOnUiThread(Ljava/lang/Runnable;)V");
	}
	/**
	 * The constructor uses this to subscribe the plugin to runtime lifecycle events; with the
	 * Corona package disabled, no lifecycle callback is registered.
	 */
	public static void coronaAddRuntimeListener(CoronaRuntimeListener coronaRuntimeListener) {
		Logger.d("Corona|SafeDK: Call> Lcom/ansca/corona/CoronaEnvironment;->addRuntimeListener(Lcom/ansca/corona/CoronaRuntimeListener;)V");
		if (!DexBridge.isSDKEnabled("com.ansca.corona")) return;
		StartTimeStats.getInstance().startMeasure("com.ansca.corona","Lcom/ansca/corona/CoronaEnvironment;->addRuntimeListener(Lcom/ansca/corona/CoronaRuntimeListener;)V");
		CoronaEnvironment.addRuntimeListener(coronaRuntimeListener);
		StartTimeStats.getInstance().stopMeasure("Lcom/ansca/corona/CoronaEnvironment;->addRuntimeListener(Lcom/ansca/corona/CoronaRuntimeListener;)V");
	}
	public static CoronaActivity coronaGetCoronaActivity() {
		Logger.d("Corona|SafeDK: Call> Lcom/ansca/corona/CoronaEnvironment;->getCoronaActivity()Lcom/ansca/corona/CoronaActivity;");
		// With the Corona package disabled, this returns a generated empty CoronaActivity instead
		// of the real one, so callers' null checks do not catch that case.
		if (!DexBridge.isSDKEnabled("com.ansca.corona")) return (CoronaActivity) DexBridge.generateEmptyObject("Lcom/ansca/corona/CoronaActivity;");
		StartTimeStats.getInstance().startMeasure("com.ansca.corona","Lcom/ansca/corona/CoronaEnvironment;->getCoronaActivity()Lcom/ansca/corona/CoronaActivity;");
		CoronaActivity result = CoronaEnvironment.getCoronaActivity();
		StartTimeStats.getInstance().stopMeasure("Lcom/ansca/corona/CoronaEnvironment;->getCoronaActivity()Lcom/ansca/corona/CoronaActivity;");
		return result;
	}
	/**
	 * Skipped entirely when the Corona package is disabled, so the reference is then left in
	 * place.
	 */
	public static void coronaDeleteRef(LuaState luaState, int i) {
		Logger.d("Corona|SafeDK: Call> Lcom/ansca/corona/CoronaLua;->deleteRef(Lcom/naef/jnlua/LuaState;I)V");
		if (!DexBridge.isSDKEnabled("com.ansca.corona")) return;
		StartTimeStats.getInstance().startMeasure("com.ansca.corona","Lcom/ansca/corona/CoronaLua;->deleteRef(Lcom/naef/jnlua/LuaState;I)V");
		CoronaLua.deleteRef(luaState, i);
		StartTimeStats.getInstance().stopMeasure("Lcom/ansca/corona/CoronaLua;->deleteRef(Lcom/naef/jnlua/LuaState;I)V");
	}
	public static LuaState coronaGetLuaState(CoronaRuntime coronaRuntime) {
		Logger.d("Corona|SafeDK: Call> Lcom/ansca/corona/CoronaRuntime;->getLuaState()Lcom/naef/jnlua/LuaState;");
		// Returns null when the Corona package is disabled. onExiting then passes that null to
		// coronaDeleteRef, whose own check returns early in the same case.
		if (!DexBridge.isSDKEnabled("com.ansca.corona")) return null;
		StartTimeStats.getInstance().startMeasure("com.ansca.corona","Lcom/ansca/corona/CoronaRuntime;->getLuaState()Lcom/naef/jnlua/LuaState;");
		LuaState result = coronaRuntime.getLuaState();
		StartTimeStats.getInstance().stopMeasure("Lcom/ansca/corona/CoronaRuntime;->getLuaState()Lcom/naef/jnlua/LuaState;");
		return result;
	}

}
