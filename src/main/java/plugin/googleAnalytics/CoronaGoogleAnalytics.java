/*
 * Wraps the Google Analytics SDK so the app can log events, screen views and non-fatal exceptions
 * through one shared tracker. init must run first: it creates the singleton and builds and caches
 * the APP tracker. Each static log method then fetches that tracker through getInstance and get,
 * builds a hit map, sends it, and (except logException) asks the SDK to dispatch queued hits at
 * once. Every SDK call goes through a static wrapper that writes a debug log line and checks
 * whether DexBridge reports the analytics package as enabled. When it is enabled, the wrapper
 * times the call with StartTimeStats; when it is not, the wrapper skips the call or returns a
 * placeholder.
 */
package plugin.googleAnalytics;

import android.content.Context;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.StandardExceptionParser;
import com.google.android.gms.analytics.Tracker;
import com.safedk.android.analytics.StartTimeStats;
import com.safedk.android.internal.DexBridge;
import com.safedk.android.utils.Logger;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

public class CoronaGoogleAnalytics {
    /**
     * Assigned only inside init, under the class lock, and read by getInstance under the same
     * lock; it stays null until init runs.
     */
    private static CoronaGoogleAnalytics sInstance;
    /**
     * Caches one configured tracker per Target. get fills it lazily, and because get is
     * synchronized, access is guarded by the singleton's own lock.
     */
    private final Map<Target, Tracker> mTrackers = new HashMap<Target, Tracker>();

    /**
     * Holds the application context rather than the caller's context, so the long-lived singleton
     * never keeps a reference to the Context passed to init.
     */
    private final Context mContext;

    /**
     * appname, track_id and mEnableAdIDCollection are read only when get first builds the APP
     * tracker; the cached tracker keeps whatever values they had at that moment.
     */
    private String appname;
    private String track_id;    
    private boolean mEnableAdIDCollection = false;
    
    
    /**
     * Private, so init is the only way to create the singleton.
     */
    private CoronaGoogleAnalytics(Context context, String setappname ,String trackid ,boolean isAdIDCollection) {
        mContext = context.getApplicationContext();
        appname = setappname;
        track_id = trackid;
        mEnableAdIDCollection = isAdIDCollection;
    }
    
    
    /**
     * Set by init to the same APP tracker object that get caches in mTrackers.
     */
    static Tracker gtracker;
    
    /**
     * The switch in get handles each target; a new constant without a matching case makes get
     * throw IllegalArgumentException.
     */
    public enum Target {
        APP
    }
    
    /**
     * The first call wins, and later calls return without applying their arguments. For example,
     * init(ctx, "A", "X", true) followed by init(ctx, "B", "Y", false) keeps app name "A",
     * tracking id "X" and ad ID collection on.
     */
    public static synchronized void init(Context context, String setappname,String trackid ,boolean isAdIDCollection) {
        if (sInstance == null) {
            sInstance = new CoronaGoogleAnalytics(context, setappname,trackid,isAdIDCollection);
            // Building the tracker here applies all tracker settings at init time instead of on
            // the first logged hit.
            gtracker = sInstance.get(Target.APP);
        }
    }

    /**
     * Get the singleton instance.
     *
     * @return the instance created by init().
     */
    public static synchronized CoronaGoogleAnalytics getInstance() {
        if (sInstance == null) {
            // Every log method reaches this check, so logging before init throws instead of
            // sending anything.
            throw new IllegalStateException("ERROR: googleAnalytics Call init() before getInstance()");
        }

        return sInstance;
    }

    /**
     *  Log an event with category, action, label and value, then dispatch pending hits.
     */   
    public static void logEvent(String category, String action, String label, double value) {
        // The double value is narrowed to long for setValue, truncating toward zero: 3.9 becomes 3
        // and -2.7 becomes -2. NaN becomes 0, and values beyond the long range clamp to
        // Long.MIN_VALUE or Long.MAX_VALUE.
        Tracker tracker = CoronaGoogleAnalytics.getInstance().get(Target.APP);
        // The nested wrappers run inside-out: create the builder, then set category, action, label
        // and value, then build the map and send it on the tracker.
        trackerSend(tracker,
                safedk_HitBuilders$EventBuilder_build_106fd0091460fbbd939f43846d7cca76(safedk_HitBuilders$EventBuilder_setValue_b694dcee0c35146cdedb48eefd45da86(
                        safedk_HitBuilders$EventBuilder_setLabel_f603e0b54e9e9e223c4fd46c6584b2f0(
                                safedk_HitBuilders$EventBuilder_setAction_9daf2fea651df352836c96dbd9580763(
                                        safedk_HitBuilders$EventBuilder_setCategory_54b9df2b101a47980590458d63485dd8(
                                                safedk_HitBuilders$EventBuilder_init_430767bbf845b7a5e230d13c5d1585a3(), category), action), label), (long) value)));
        
        // Asks the SDK to dispatch locally queued hits right away instead of waiting for its own
        // dispatch timing.
        googleAnalyticsDispatchLocalHits(googleAnalyticsGetInstance(CoronaGoogleAnalytics.getInstance().mContext));
    }

    /**
     *  Log an event with category, action and label, then dispatch pending hits.
     */  
    public static void logEvent(String category, String action, String label) {
        Tracker tracker = CoronaGoogleAnalytics.getInstance().get(Target.APP);
        // Same chain as the four-argument overload but without setValue, so the hit carries no
        // event value.
        trackerSend(tracker,
                safedk_HitBuilders$EventBuilder_build_106fd0091460fbbd939f43846d7cca76(safedk_HitBuilders$EventBuilder_setLabel_f603e0b54e9e9e223c4fd46c6584b2f0(
                        safedk_HitBuilders$EventBuilder_setAction_9daf2fea651df352836c96dbd9580763(
                                safedk_HitBuilders$EventBuilder_setCategory_54b9df2b101a47980590458d63485dd8(
                                		safedk_HitBuilders$EventBuilder_init_430767bbf845b7a5e230d13c5d1585a3(), category), action), label)));
        
        // As in the other overload, dispatch runs only after send has queued the hit.
        googleAnalyticsDispatchLocalHits(googleAnalyticsGetInstance(CoronaGoogleAnalytics.getInstance().mContext));
    }

    /**
     *  Log a screen view for the given screen name, then dispatch pending hits.
     */  
    public static void logScreenName(String name) {
        Tracker tracker = CoronaGoogleAnalytics.getInstance().get(Target.APP);
        // The screen name is stored on the shared tracker before the screen-view hit is built, so
        // this hit carries it. It stays set on the tracker for later hits from it.
        trackerSetScreenName(tracker, name);
        // A fresh ScreenViewBuilder is built with no extra fields, so the screen name comes from
        // the tracker state set just above.
        trackerSend(tracker, safedk_HitBuilders$ScreenViewBuilder_build_f3cb3203ff897aec70b87ba9be7217f4(safedk_HitBuilders$ScreenViewBuilder_init_91bc7b4db84ddd2b77499013f31d8f3b()));
        googleAnalyticsDispatchLocalHits(googleAnalyticsGetInstance(CoronaGoogleAnalytics.getInstance().mContext));
    }
    
     /**
      * A null exception is ignored. Otherwise the hit is marked non-fatal, and unlike the other
      * log methods, no immediate dispatch follows the send.
      */
     public static void logException(Exception ex) {
        if (ex != null) {
            Tracker tracker = CoronaGoogleAnalytics.getInstance().get(Target.APP);
            
            trackerSend(
                    tracker,
                    safedk_HitBuilders$ExceptionBuilder_build_fe2bec3af7bb4eed05ec96454c0c72a1(
                        safedk_HitBuilders$ExceptionBuilder_setFatal_57b5d2999a8b9083087bcac8a2549c62(
                                safedk_HitBuilders$ExceptionBuilder_setDescription_dc5065be430a14f04e54249c91bd9874(safedk_HitBuilders$ExceptionBuilder_init_198e43259f398408916c6fb79876f8e6(),
                                                standardExceptionParserGetDescription(
                                                        newStandardExceptionParser(CoronaGoogleAnalytics.getInstance().mContext, null),
                                                        Thread.currentThread().getName(), ex)),
                                false)));
        }
     }
    
	/**
	 * Returns the cached tracker for the target, creating and configuring it on first use. Being
	 * synchronized, concurrent first calls build only one tracker.
	 */
	public synchronized Tracker get(Target target) {
		
		if (!mTrackers.containsKey(target)) {
		    switch (target) {
		    case APP:
		    	// Creates the tracker from the SDK singleton with track_id as its property id.
		    	Tracker tracker = googleAnalyticsNewTracker(googleAnalyticsGetInstance(mContext), track_id);
            	trackerSetAppName(tracker, appname);
        		// The SDK takes the session timeout in seconds, so a session here ends after 300
        		// seconds, or five minutes, of inactivity.
        		trackerSetSessionTimeout(tracker,300);
        		// Lets the SDK log activity screen views automatically, in addition to the
        		// explicit logScreenName calls.
        		trackerEnableAutoActivityTracking(tracker,true);
        		// Ad ID collection follows the flag passed to init, which is false unless the
        		// caller asked for it.
        		trackerEnableAdvertisingIdCollection(tracker, mEnableAdIDCollection);
        	    // Enables the SDK's own uncaught-exception reporting, which is separate from the
        	    // non-fatal hits sent by logException.
        	    trackerEnableExceptionReporting(tracker,true);
        	    // A sample rate of 100.0 percent keeps every hit rather than a sampled share.
        	    trackerSetSampleRate(tracker,100.0);
        	    // The tracker is cached only after all settings are applied, so callers of get
        	    // never receive a partly configured tracker.
        	    mTrackers.put(target,tracker);
        	    break;
		    default:
		        throw new IllegalArgumentException("ERROR: googleAnalytics Unhandled analytics target " + target);
		  	 }
		}
	return mTrackers.get(target);
   }
	
	// SafeDK wrappers: each skips the SDK call when the SDK is disabled, otherwise measures its duration.
	public static void googleAnalyticsDispatchLocalHits(GoogleAnalytics instance) {
		// The debug line is written before the enabled check, so each call is logged even when the
		// SDK call is skipped.
		Logger.d("GooglePlayAnalytics|SafeDK: Call> Lcom/google/android/gms/analytics/GoogleAnalytics;->dispatchLocalHits()V");
		// When DexBridge reports the analytics package as disabled, dispatch is skipped entirely.
		if (!DexBridge.isSDKEnabled("com.google.android.gms.analytics")) {
			return;
		}
		// startMeasure and stopMeasure are paired by the same method signature string, so the two
		// strings must stay identical for the timing to match up.
		StartTimeStats.getInstance().startMeasure("com.google.android.gms.analytics", "Lcom/google/android/gms/analytics/GoogleAnalytics;->dispatchLocalHits()V");
		instance.dispatchLocalHits();
		StartTimeStats.getInstance().stopMeasure("Lcom/google/android/gms/analytics/GoogleAnalytics;->dispatchLocalHits()V");
		return;
	}

	public static GoogleAnalytics googleAnalyticsGetInstance(Context context) {
		// The log line and measurement key use the SDK method's type signature so each wrapped
		// call can be told apart.
		Logger.d("GooglePlayAnalytics|SafeDK: Call> Lcom/google/android/gms/analytics/GoogleAnalytics;->getInstance(Landroid/content/Context;)Lcom/google/android/gms/analytics/GoogleAnalytics;");
		if (!DexBridge.isSDKEnabled("com.google.android.gms.analytics")) {
			// When disabled, returns the placeholder that DexBridge generates for the
			// GoogleAnalytics type. Callers pass it straight on to other wrappers, which check the
			// same flag before using it.
			return (GoogleAnalytics) DexBridge.generateEmptyObject("Lcom/google/android/gms/analytics/GoogleAnalytics;");
		}
		StartTimeStats.getInstance().startMeasure("com.google.android.gms.analytics", "Lcom/google/android/gms/analytics/GoogleAnalytics;->getInstance(Landroid/content/Context;)Lcom/google/android/gms/analytics/GoogleAnalytics;");
		// Fetches the SDK's GoogleAnalytics singleton for the given context; the result feeds
		// newTracker and dispatchLocalHits.
		GoogleAnalytics result = GoogleAnalytics.getInstance(context);
		StartTimeStats.getInstance().stopMeasure("Lcom/google/android/gms/analytics/GoogleAnalytics;->getInstance(Landroid/content/Context;)Lcom/google/android/gms/analytics/GoogleAnalytics;");
		return result;
	}
		
	public static Tracker googleAnalyticsNewTracker(GoogleAnalytics instance,
			String propertyId) {
		Logger.d("GooglePlayAnalytics|SafeDK: Call> Lcom/google/android/gms/analytics/GoogleAnalytics;->newTracker(Ljava/lang/String;)Lcom/google/android/gms/analytics/Tracker;");
		if (!DexBridge.isSDKEnabled("com.google.android.gms.analytics")) {
			// When disabled, get still caches this placeholder tracker under APP, and the later
			// tracker wrappers skip their calls on it.
			return (Tracker) DexBridge.generateEmptyObject("Lcom/google/android/gms/analytics/Tracker;");
		}
		StartTimeStats.getInstance().startMeasure("com.google.android.gms.analytics", "Lcom/google/android/gms/analytics/GoogleAnalytics;->newTracker(Ljava/lang/String;)Lcom/google/android/gms/analytics/Tracker;");
		// Creates a new tracker for the given property id; get calls this only once per target
		// because it caches the result.
		Tracker result = instance.newTracker(propertyId);
		StartTimeStats.getInstance().stopMeasure("Lcom/google/android/gms/analytics/GoogleAnalytics;->newTracker(Ljava/lang/String;)Lcom/google/android/gms/analytics/Tracker;");
		return result;
	}

	public static Map safedk_HitBuilders$EventBuilder_build_106fd0091460fbbd939f43846d7cca76(
			HitBuilders.EventBuilder instance) {
		Logger.d("GooglePlayAnalytics|SafeDK: Call> Lcom/google/android/gms/analytics/HitBuilders$EventBuilder;->build()Ljava/util/Map;");
		if (!DexBridge.isSDKEnabled("com.google.android.gms.analytics")) {
			// When disabled, returns the generated Map placeholder, which trackerSend then skips
			// sending.
			return (Map) DexBridge.generateEmptyObject("Ljava/util/Map;");
		}
		StartTimeStats.getInstance().startMeasure("com.google.android.gms.analytics", "Lcom/google/android/gms/analytics/HitBuilders$EventBuilder;->build()Ljava/util/Map;");
		// Produces the map of hit fields that trackerSend hands to the tracker.
		Map result = instance.build();
		StartTimeStats.getInstance().stopMeasure("Lcom/google/android/gms/analytics/HitBuilders$EventBuilder;->build()Ljava/util/Map;");
		return result;
	}

	public static HitBuilders.EventBuilder safedk_HitBuilders$EventBuilder_init_430767bbf845b7a5e230d13c5d1585a3() {
		Logger.d("GooglePlayAnalytics|SafeDK: Call> Lcom/google/android/gms/analytics/HitBuilders$EventBuilder;-><init>()V");
		if (!DexBridge.isSDKEnabled("com.google.android.gms.analytics")) {
			// Returns null when disabled. Each setter and build wrapper checks the same flag and
			// returns before touching its instance argument, so the null is not dereferenced on
			// the disabled path.
			return null;
		}
		StartTimeStats.getInstance().startMeasure("com.google.android.gms.analytics", "Lcom/google/android/gms/analytics/HitBuilders$EventBuilder;-><init>()V");
		// Each event log call creates a new builder, so no fields carry over from one event to the
		// next.
		HitBuilders.EventBuilder result = new HitBuilders.EventBuilder();
		StartTimeStats.getInstance().stopMeasure("Lcom/google/android/gms/analytics/HitBuilders$EventBuilder;-><init>()V");
		return result;
	}

	public static HitBuilders.EventBuilder safedk_HitBuilders$EventBuilder_setAction_9daf2fea651df352836c96dbd9580763(
			HitBuilders.EventBuilder instance, String s) {
		Logger.d("GooglePlayAnalytics|SafeDK: Call> Lcom/google/android/gms/analytics/HitBuilders$EventBuilder;->setAction(Ljava/lang/String;)Lcom/google/android/gms/analytics/HitBuilders$EventBuilder;");
		if (!DexBridge.isSDKEnabled("com.google.android.gms.analytics")) {
			// Disabled callers get a generated builder placeholder instead of the possibly null
			// instance they passed in.
			return (HitBuilders.EventBuilder) DexBridge.generateEmptyObject("Lcom/google/android/gms/analytics/HitBuilders$EventBuilder;");
		}
		StartTimeStats.getInstance().startMeasure("com.google.android.gms.analytics", "Lcom/google/android/gms/analytics/HitBuilders$EventBuilder;->setAction(Ljava/lang/String;)Lcom/google/android/gms/analytics/HitBuilders$EventBuilder;");
		// The SDK setter returns its builder, which lets logEvent nest the calls as one
		// expression.
		HitBuilders.EventBuilder result = instance.setAction(s);
		StartTimeStats.getInstance().stopMeasure("Lcom/google/android/gms/analytics/HitBuilders$EventBuilder;->setAction(Ljava/lang/String;)Lcom/google/android/gms/analytics/HitBuilders$EventBuilder;");
		return result;
	}

	public static HitBuilders.EventBuilder safedk_HitBuilders$EventBuilder_setCategory_54b9df2b101a47980590458d63485dd8(
			HitBuilders.EventBuilder instance, String s) {
		Logger.d("GooglePlayAnalytics|SafeDK: Call> Lcom/google/android/gms/analytics/HitBuilders$EventBuilder;->setCategory(Ljava/lang/String;)Lcom/google/android/gms/analytics/HitBuilders$EventBuilder;");
		if (!DexBridge.isSDKEnabled("com.google.android.gms.analytics")) {
			return (HitBuilders.EventBuilder) DexBridge.generateEmptyObject("Lcom/google/android/gms/analytics/HitBuilders$EventBuilder;");
		}
		StartTimeStats.getInstance().startMeasure("com.google.android.gms.analytics", "Lcom/google/android/gms/analytics/HitBuilders$EventBuilder;->setCategory(Ljava/lang/String;)Lcom/google/android/gms/analytics/HitBuilders$EventBuilder;");
		// setCategory is the innermost setter in logEvent, applied first to the new builder.
		HitBuilders.EventBuilder result = instance.setCategory(s);
		StartTimeStats.getInstance().stopMeasure("Lcom/google/android/gms/analytics/HitBuilders$EventBuilder;->setCategory(Ljava/lang/String;)Lcom/google/android/gms/analytics/HitBuilders$EventBuilder;");
		return result;
	}

	public static HitBuilders.EventBuilder safedk_HitBuilders$EventBuilder_setLabel_f603e0b54e9e9e223c4fd46c6584b2f0(
			HitBuilders.EventBuilder instance, String s) {
		Logger.d("GooglePlayAnalytics|SafeDK: Call> Lcom/google/android/gms/analytics/HitBuilders$EventBuilder;->setLabel(Ljava/lang/String;)Lcom/google/android/gms/analytics/HitBuilders$EventBuilder;");
		if (!DexBridge.isSDKEnabled("com.google.android.gms.analytics")) {
			return (HitBuilders.EventBuilder) DexBridge.generateEmptyObject("Lcom/google/android/gms/analytics/HitBuilders$EventBuilder;");
		}
		StartTimeStats.getInstance().startMeasure("com.google.android.gms.analytics", "Lcom/google/android/gms/analytics/HitBuilders$EventBuilder;->setLabel(Ljava/lang/String;)Lcom/google/android/gms/analytics/HitBuilders$EventBuilder;");
		// Both logEvent overloads call setLabel, last before setValue or build.
		HitBuilders.EventBuilder result = instance.setLabel(s);
		StartTimeStats.getInstance().stopMeasure("Lcom/google/android/gms/analytics/HitBuilders$EventBuilder;->setLabel(Ljava/lang/String;)Lcom/google/android/gms/analytics/HitBuilders$EventBuilder;");
		return result;
	}

	public static HitBuilders.EventBuilder safedk_HitBuilders$EventBuilder_setValue_b694dcee0c35146cdedb48eefd45da86(
			HitBuilders.EventBuilder instance, long l) {
		Logger.d("GooglePlayAnalytics|SafeDK: Call> Lcom/google/android/gms/analytics/HitBuilders$EventBuilder;->setValue(J)Lcom/google/android/gms/analytics/HitBuilders$EventBuilder;");
		if (!DexBridge.isSDKEnabled("com.google.android.gms.analytics")) {
			return (HitBuilders.EventBuilder) DexBridge.generateEmptyObject("Lcom/google/android/gms/analytics/HitBuilders$EventBuilder;");
		}
		StartTimeStats.getInstance().startMeasure("com.google.android.gms.analytics", "Lcom/google/android/gms/analytics/HitBuilders$EventBuilder;->setValue(J)Lcom/google/android/gms/analytics/HitBuilders$EventBuilder;");
		// Receives the value already truncated to long by logEvent.
		HitBuilders.EventBuilder result = instance.setValue(l);
		StartTimeStats.getInstance().stopMeasure("Lcom/google/android/gms/analytics/HitBuilders$EventBuilder;->setValue(J)Lcom/google/android/gms/analytics/HitBuilders$EventBuilder;");
		return result;
	}

	public static Map safedk_HitBuilders$ExceptionBuilder_build_fe2bec3af7bb4eed05ec96454c0c72a1(
			HitBuilders.ExceptionBuilder instance) {
		Logger.d("GooglePlayAnalytics|SafeDK: Call> Lcom/google/android/gms/analytics/HitBuilders$ExceptionBuilder;->build()Ljava/util/Map;");
		if (!DexBridge.isSDKEnabled("com.google.android.gms.analytics")) {
			// Disabled path mirrors the event build wrapper and returns the generated Map
			// placeholder.
			return (Map) DexBridge.generateEmptyObject("Ljava/util/Map;");
		}
		StartTimeStats.getInstance().startMeasure("com.google.android.gms.analytics", "Lcom/google/android/gms/analytics/HitBuilders$ExceptionBuilder;->build()Ljava/util/Map;");
		// Produces the exception hit map that logException sends.
		Map result = instance.build();
		StartTimeStats.getInstance().stopMeasure("Lcom/google/android/gms/analytics/HitBuilders$ExceptionBuilder;->build()Ljava/util/Map;");
		return result;
	}

	public static HitBuilders.ExceptionBuilder safedk_HitBuilders$ExceptionBuilder_init_198e43259f398408916c6fb79876f8e6() {
		Logger.d("GooglePlayAnalytics|SafeDK: Call> Lcom/google/android/gms/analytics/HitBuilders$ExceptionBuilder;-><init>()V");
		if (!DexBridge.isSDKEnabled("com.google.android.gms.analytics")) {
			// Returns null when disabled, as with the event builder; the following
			// ExceptionBuilder wrappers check the flag before using it.
			return null;
		}
		StartTimeStats.getInstance().startMeasure("com.google.android.gms.analytics", "Lcom/google/android/gms/analytics/HitBuilders$ExceptionBuilder;-><init>()V");
		// A new builder per logged exception, so descriptions never mix between hits.
		HitBuilders.ExceptionBuilder result = new HitBuilders.ExceptionBuilder();
		StartTimeStats.getInstance().stopMeasure("Lcom/google/android/gms/analytics/HitBuilders$ExceptionBuilder;-><init>()V");
		return result;
	}

	public static HitBuilders.ExceptionBuilder safedk_HitBuilders$ExceptionBuilder_setDescription_dc5065be430a14f04e54249c91bd9874(
			HitBuilders.ExceptionBuilder instance, String s) {
		Logger.d("GooglePlayAnalytics|SafeDK: Call> Lcom/google/android/gms/analytics/HitBuilders$ExceptionBuilder;->setDescription(Ljava/lang/String;)Lcom/google/android/gms/analytics/HitBuilders$ExceptionBuilder;");
		if (!DexBridge.isSDKEnabled("com.google.android.gms.analytics")) {
			return (HitBuilders.ExceptionBuilder) DexBridge.generateEmptyObject("Lcom/google/android/gms/analytics/HitBuilders$ExceptionBuilder;");
		}
		StartTimeStats.getInstance().startMeasure("com.google.android.gms.analytics", "Lcom/google/android/gms/analytics/HitBuilders$ExceptionBuilder;->setDescription(Ljava/lang/String;)Lcom/google/android/gms/analytics/HitBuilders$ExceptionBuilder;");
		// Stores the parser's description string as the exception description.
		HitBuilders.ExceptionBuilder result = instance.setDescription(s);
		StartTimeStats.getInstance().stopMeasure("Lcom/google/android/gms/analytics/HitBuilders$ExceptionBuilder;->setDescription(Ljava/lang/String;)Lcom/google/android/gms/analytics/HitBuilders$ExceptionBuilder;");
		return result;
	}

	public static HitBuilders.ExceptionBuilder safedk_HitBuilders$ExceptionBuilder_setFatal_57b5d2999a8b9083087bcac8a2549c62(
			HitBuilders.ExceptionBuilder instance, boolean flag) {
		Logger.d("GooglePlayAnalytics|SafeDK: Call> Lcom/google/android/gms/analytics/HitBuilders$ExceptionBuilder;->setFatal(Z)Lcom/google/android/gms/analytics/HitBuilders$ExceptionBuilder;");
		if (!DexBridge.isSDKEnabled("com.google.android.gms.analytics")) {
			return (HitBuilders.ExceptionBuilder) DexBridge.generateEmptyObject("Lcom/google/android/gms/analytics/HitBuilders$ExceptionBuilder;");
		}
		StartTimeStats.getInstance().startMeasure("com.google.android.gms.analytics", "Lcom/google/android/gms/analytics/HitBuilders$ExceptionBuilder;->setFatal(Z)Lcom/google/android/gms/analytics/HitBuilders$ExceptionBuilder;");
		// logException always passes false here.
		HitBuilders.ExceptionBuilder result = instance.setFatal(flag);
		StartTimeStats.getInstance().stopMeasure("Lcom/google/android/gms/analytics/HitBuilders$ExceptionBuilder;->setFatal(Z)Lcom/google/android/gms/analytics/HitBuilders$ExceptionBuilder;");
		return result;
	}

	public static Map safedk_HitBuilders$ScreenViewBuilder_build_f3cb3203ff897aec70b87ba9be7217f4(
			HitBuilders.ScreenViewBuilder instance) {
		Logger.d("GooglePlayAnalytics|SafeDK: Call> Lcom/google/android/gms/analytics/HitBuilders$ScreenViewBuilder;->build()Ljava/util/Map;");
		if (!DexBridge.isSDKEnabled("com.google.android.gms.analytics")) {
			// Disabled path returns the generated Map placeholder, which trackerSend then skips.
			return (Map) DexBridge.generateEmptyObject("Ljava/util/Map;");
		}
		StartTimeStats.getInstance().startMeasure("com.google.android.gms.analytics", "Lcom/google/android/gms/analytics/HitBuilders$ScreenViewBuilder;->build()Ljava/util/Map;");
		// The built map carries only the screen-view hit type, since the screen name comes from
		// the tracker itself.
		Map result = instance.build();
		StartTimeStats.getInstance().stopMeasure("Lcom/google/android/gms/analytics/HitBuilders$ScreenViewBuilder;->build()Ljava/util/Map;");
		return result;
	}

	public static HitBuilders.ScreenViewBuilder safedk_HitBuilders$ScreenViewBuilder_init_91bc7b4db84ddd2b77499013f31d8f3b() {
		Logger.d("GooglePlayAnalytics|SafeDK: Call> Lcom/google/android/gms/analytics/HitBuilders$ScreenViewBuilder;-><init>()V");
		if (!DexBridge.isSDKEnabled("com.google.android.gms.analytics")) {
			// Returns null when disabled; the build wrapper checks the flag before using it.
			return null;
		}
		StartTimeStats.getInstance().startMeasure("com.google.android.gms.analytics", "Lcom/google/android/gms/analytics/HitBuilders$ScreenViewBuilder;-><init>()V");
		HitBuilders.ScreenViewBuilder result = new HitBuilders.ScreenViewBuilder();
		StartTimeStats.getInstance().stopMeasure("Lcom/google/android/gms/analytics/HitBuilders$ScreenViewBuilder;-><init>()V");
		return result;
	}

	public static String standardExceptionParserGetDescription(
			StandardExceptionParser instance, String s, Throwable throwable) {
		Logger.d("GooglePlayAnalytics|SafeDK: Call> Lcom/google/android/gms/analytics/StandardExceptionParser;->getDescription(Ljava/lang/String;Ljava/lang/Throwable;)Ljava/lang/String;");
		if (!DexBridge.isSDKEnabled("com.google.android.gms.analytics")) {
			// When disabled, returns the generated String placeholder as the description, and the
			// setDescription wrapper skips its call anyway.
			return (String) DexBridge.generateEmptyObject("Ljava/lang/String;");
		}
		StartTimeStats.getInstance().startMeasure("com.google.android.gms.analytics", "Lcom/google/android/gms/analytics/StandardExceptionParser;->getDescription(Ljava/lang/String;Ljava/lang/Throwable;)Ljava/lang/String;");
		// s is the thread name and throwable is the exception, as passed by logException.
		String result = instance.getDescription(s, throwable);
		StartTimeStats.getInstance().stopMeasure("Lcom/google/android/gms/analytics/StandardExceptionParser;->getDescription(Ljava/lang/String;Ljava/lang/Throwable;)Ljava/lang/String;");
		return result;
	}

	public static StandardExceptionParser newStandardExceptionParser(
			Context context, Collection collection) {
		Logger.d("GooglePlayAnalytics|SafeDK: Call> Lcom/google/android/gms/analytics/StandardExceptionParser;-><init>(Landroid/content/Context;Ljava/util/Collection;)V");
		if (!DexBridge.isSDKEnabled("com.google.android.gms.analytics")) {
			// Returns null when disabled; standardExceptionParserGetDescription returns before
			// using the parser on that path.
			return null;
		}
		StartTimeStats.getInstance().startMeasure("com.google.android.gms.analytics", "Lcom/google/android/gms/analytics/StandardExceptionParser;-><init>(Landroid/content/Context;Ljava/util/Collection;)V");
		// The collection lists extra packages for the parser; logException passes null.
		StandardExceptionParser result = new StandardExceptionParser(context, collection);
		StartTimeStats.getInstance().stopMeasure("Lcom/google/android/gms/analytics/StandardExceptionParser;-><init>(Landroid/content/Context;Ljava/util/Collection;)V");
		return result;
	}

	public static void trackerEnableAdvertisingIdCollection(
			Tracker instance, boolean flag) {
		Logger.d("GooglePlayAnalytics|SafeDK: Call> Lcom/google/android/gms/analytics/Tracker;->enableAdvertisingIdCollection(Z)V");
		if (!DexBridge.isSDKEnabled("com.google.android.gms.analytics")) {
			return;
		}
		StartTimeStats.getInstance().startMeasure("com.google.android.gms.analytics", "Lcom/google/android/gms/analytics/Tracker;->enableAdvertisingIdCollection(Z)V");
		// Called only during tracker creation in get, with the flag given to init.
		instance.enableAdvertisingIdCollection(flag);
		StartTimeStats.getInstance().stopMeasure("Lcom/google/android/gms/analytics/Tracker;->enableAdvertisingIdCollection(Z)V");
		return;
	}

	public static void trackerEnableAutoActivityTracking(
			Tracker instance, boolean flag) {
		Logger.d("GooglePlayAnalytics|SafeDK: Call> Lcom/google/android/gms/analytics/Tracker;->enableAutoActivityTracking(Z)V");
		if (!DexBridge.isSDKEnabled("com.google.android.gms.analytics")) {
			return;
		}
		StartTimeStats.getInstance().startMeasure("com.google.android.gms.analytics", "Lcom/google/android/gms/analytics/Tracker;->enableAutoActivityTracking(Z)V");
		// get passes true, turning on automatic activity tracking.
		instance.enableAutoActivityTracking(flag);
		StartTimeStats.getInstance().stopMeasure("Lcom/google/android/gms/analytics/Tracker;->enableAutoActivityTracking(Z)V");
		return;
	}

	public static void trackerEnableExceptionReporting(
			Tracker instance, boolean flag) {
		Logger.d("GooglePlayAnalytics|SafeDK: Call> Lcom/google/android/gms/analytics/Tracker;->enableExceptionReporting(Z)V");
		if (!DexBridge.isSDKEnabled("com.google.android.gms.analytics")) {
			return;
		}
		StartTimeStats.getInstance().startMeasure("com.google.android.gms.analytics", "Lcom/google/android/gms/analytics/Tracker;->enableExceptionReporting(Z)V");
		// get passes true, so the SDK reports uncaught exceptions on its own.
		instance.enableExceptionReporting(flag);
		StartTimeStats.getInstance().stopMeasure("Lcom/google/android/gms/analytics/Tracker;->enableExceptionReporting(Z)V");
		return;
	}

	public static void trackerSend(Tracker instance, Map map) {
		Logger.d("GooglePlayAnalytics|SafeDK: Call> Lcom/google/android/gms/analytics/Tracker;->send(Ljava/util/Map;)V");
		if (!DexBridge.isSDKEnabled("com.google.android.gms.analytics")) {
			return;
		}
		StartTimeStats.getInstance().startMeasure("com.google.android.gms.analytics", "Lcom/google/android/gms/analytics/Tracker;->send(Ljava/util/Map;)V");
		// Sends the built hit map. The other log methods then call dispatchLocalHits so queued
		// hits go out at once.
		instance.send(map);
		StartTimeStats.getInstance().stopMeasure("Lcom/google/android/gms/analytics/Tracker;->send(Ljava/util/Map;)V");
		return;
	}

	public static void trackerSetAppName(Tracker instance, String s) {
		Logger.d("GooglePlayAnalytics|SafeDK: Call> Lcom/google/android/gms/analytics/Tracker;->setAppName(Ljava/lang/String;)V");
		if (!DexBridge.isSDKEnabled("com.google.android.gms.analytics")) {
			return;
		}
		StartTimeStats.getInstance().startMeasure("com.google.android.gms.analytics", "Lcom/google/android/gms/analytics/Tracker;->setAppName(Ljava/lang/String;)V");
		// Sets the app name reported with hits from this tracker, taken from init.
		instance.setAppName(s);
		StartTimeStats.getInstance().stopMeasure("Lcom/google/android/gms/analytics/Tracker;->setAppName(Ljava/lang/String;)V");
		return;
	}

	public static void trackerSetSampleRate(
			Tracker instance, double d) {
		Logger.d("GooglePlayAnalytics|SafeDK: Call> Lcom/google/android/gms/analytics/Tracker;->setSampleRate(D)V");
		if (!DexBridge.isSDKEnabled("com.google.android.gms.analytics")) {
			return;
		}
		StartTimeStats.getInstance().startMeasure("com.google.android.gms.analytics", "Lcom/google/android/gms/analytics/Tracker;->setSampleRate(D)V");
		// The value is a percentage; get passes 100.0.
		instance.setSampleRate(d);
		StartTimeStats.getInstance().stopMeasure("Lcom/google/android/gms/analytics/Tracker;->setSampleRate(D)V");
		return;
	}

	public static void trackerSetScreenName(Tracker instance, String s) {
		Logger.d("GooglePlayAnalytics|SafeDK: Call> Lcom/google/android/gms/analytics/Tracker;->setScreenName(Ljava/lang/String;)V");
		if (!DexBridge.isSDKEnabled("com.google.android.gms.analytics")) {
			return;
		}
		StartTimeStats.getInstance().startMeasure("com.google.android.gms.analytics", "Lcom/google/android/gms/analytics/Tracker;->setScreenName(Ljava/lang/String;)V");
		// The name stays on the tracker after this call, so later hits from the same tracker also
		// carry it.
		instance.setScreenName(s);
		StartTimeStats.getInstance().stopMeasure("Lcom/google/android/gms/analytics/Tracker;->setScreenName(Ljava/lang/String;)V");
		return;
	}

	public static void trackerSetSessionTimeout(
			Tracker instance, long l) {
		Logger.d("GooglePlayAnalytics|SafeDK: Call> Lcom/google/android/gms/analytics/Tracker;->setSessionTimeout(J)V");
		if (!DexBridge.isSDKEnabled("com.google.android.gms.analytics")) {
			return;
		}
		StartTimeStats.getInstance().startMeasure("com.google.android.gms.analytics", "Lcom/google/android/gms/analytics/Tracker;->setSessionTimeout(J)V");
		// The timeout is in seconds; get passes 300.
		instance.setSessionTimeout(l);
		StartTimeStats.getInstance().stopMeasure("Lcom/google/android/gms/analytics/Tracker;->setSessionTimeout(J)V");
		return;
	}
	
}
