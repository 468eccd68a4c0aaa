/*
 * Relays interstitial show, hide and click events within the SDK through the process-local
 * LocalBroadcastManager. The static send methods post an intent carrying one of three action
 * strings. Each receiver built while SafeDK reports the SDK enabled registers for those same three
 * actions and maps each one to the matching Listener method. Delivery is gated twice: a receiver
 * built while disabled never registers, and onReceive drops events while disabled. Callers own the
 * receiver's lifetime and call unregister to detach it from the broadcast manager.
 */
package com.belbelix.sdk.mraid;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.content.LocalBroadcastManager;

import com.safedk.android.analytics.StartTimeStats;
import com.safedk.android.internal.DexBridge;
import com.safedk.android.utils.Logger;

@SuppressLint("Registered")
public class MRAIDBroadcastReceiver extends BroadcastReceiver {

    /**
     * Set only in the constructor and never cleared, not even by unregister.
     */
    @Nullable
    private Listener listener;

    /**
     * Non-null only while registered; unregister uses it to reach the manager and then clears it.
     */
    @Nullable
    private Context context;

    public MRAIDBroadcastReceiver(@NonNull final Context context, @Nullable final Listener listener) {
        super();
        Logger.d("Belbelix|SafeDK: Execution> Lcom/belbelix/sdk/mraid/MRAIDBroadcastReceiver;-><init>(Landroid/content/Context;Lcom/belbelix/sdk/mraid/MRAIDBroadcastReceiver$Listener;)V");
        final StartTimeStats instance = StartTimeStats.getInstance();
        Logger.d("Belbelix|SafeDK: Execution> Lcom/belbelix/sdk/mraid/MRAIDBroadcastReceiver;-><init>(Landroid/content/Context;Lcom/belbelix/sdk/mraid/MRAIDBroadcastReceiver$Listener;)V");
        // Nothing is stored or registered while the SDK is disabled.
        if (DexBridge.startMeasureIfSDKEnabled("com.belbelix|Lcom/belbelix/sdk/mraid/MRAIDBroadcastReceiver;-><init>(Landroid/content/Context;Lcom/belbelix/sdk/mraid/MRAIDBroadcastReceiver$Listener;)V")) {
            this.context = context;
            this.listener = listener;
            final IntentFilter filter = new IntentFilter();
            addActionSafely(filter, "com.belbelix.action.interstitial.show");
            addActionSafely(filter, "com.belbelix.action.interstitial.hide");
            addActionSafely(filter, "com.belbelix.action.interstitial.click");
            // The filter holds the same three actions the static send methods post, so adding an
            // action means changing both places.
            LocalBroadcastManager.getInstance(context).registerReceiver(this, filter);
        }
        instance.stopMeasure("Lcom/belbelix/sdk/mraid/MRAIDBroadcastReceiver;-><init>(Landroid/content/Context;Lcom/belbelix/sdk/mraid/MRAIDBroadcastReceiver$Listener;)V");
    }

    @Override
    public void onReceive(final Context context, final Intent intent) {
        Logger.d("Belbelix|SafeDK: Execution> Lcom/belbelix/sdk/mraid/MRAIDBroadcastReceiver;->onReceive(Landroid/content/Context;Landroid/content/Intent;)V");
        // A receiver registered while the SDK was enabled stays registered after a later disable,
        // so this check is what silences it.
        if (!DexBridge.isSDKEnabled("com.belbelix")) {
            return;
        }
        final StartTimeStats instance = StartTimeStats.getInstance();
        instance.startMeasure("com.belbelix",
                "Lcom/belbelix/sdk/mraid/MRAIDBroadcastReceiver;->onReceive(Landroid/content/Context;Landroid/content/Intent;)V");
        handleReceive(context, intent);
        instance.stopMeasure("Lcom/belbelix/sdk/mraid/MRAIDBroadcastReceiver;->onReceive(Landroid/content/Context;Landroid/content/Intent;)V");
    }

    /**
     * Because it is public, calling it directly bypasses the SDK-enabled check in onReceive.
     * Events are ignored when the listener is null or the action is any other string.
     */
    public void handleReceive(final Context context, final Intent intent) {
        if (null != listener) {
            final String action = getActionSafely(intent);

            if ("com.belbelix.action.interstitial.show".equals(action)) {
                listener.mraidInterstitialShow();
            } else if ("com.belbelix.action.interstitial.hide".equals(action)) {
                listener.mraidInterstitialHide();
            } else if ("com.belbelix.action.interstitial.click".equals(action)) {
                listener.mraidInterstitialClick();
            }
        }
    }

    static void sendShowBroadcast(@NonNull final Context context) {
        sendBroadcast(context, "com.belbelix.action.interstitial.show");
    }

    private static void sendBroadcast(@NonNull final Context context, @NonNull final String action) {
        // The application context means no particular activity is needed. LocalBroadcastManager
        // keeps one instance per process, so receivers registered from any context get the intent.
        sendBroadcastSafely(LocalBroadcastManager.getInstance(context.getApplicationContext()),
                new Intent(action));
    }

    static void sendHideBroadcast(@NonNull final Context context) {
        sendBroadcast(context, "com.belbelix.action.interstitial.hide");
    }

    static void sendClickBroadcast(@NonNull final Context context) {
        sendBroadcast(context, "com.belbelix.action.interstitial.click");
    }

    public static void addActionSafely(final IntentFilter filter, final String action) {
        Logger.d("SafeDK-Special|SafeDK: Call> Landroid/content/IntentFilter;->addAction(Ljava/lang/String;)V");
        if (filter == null) {
            return;
        }
        filter.addAction(action);
    }

    public static String getActionSafely(final Intent intent) {
        Logger.d("SafeDK-Special|SafeDK: Call> Landroid/content/Intent;->getAction()Ljava/lang/String;");
        // A null intent yields a placeholder from DexBridge instead of a NullPointerException, and
        // handleReceive compares that placeholder against the three actions.
        if (intent == null) {
            return (String) DexBridge.generateEmptyObject("Ljava/lang/String;");
        }
        return intent.getAction();
    }

    public static boolean sendBroadcastSafely(final LocalBroadcastManager manager, final Intent intent) {
        Logger.d("SafeDK-Special|SafeDK: Call> Landroid/support/v4/content/LocalBroadcastManager;->sendBroadcast(Landroid/content/Intent;)Z");
        // A null intent returns false without calling the manager.
        if (intent == null) {
            return false;
        }
        return manager.sendBroadcast(intent);
    }

    public void unregister() {
        // Null when the receiver was already unregistered or never registered, so repeated calls,
        // and calls on a receiver built while disabled, do nothing.
        if (null != context) {
            LocalBroadcastManager.getInstance(context).unregisterReceiver(this);
            context = null;
        }
    }

    /**
     * Callbacks invoked by handleReceive, one per action. With
     * LocalBroadcastManager.sendBroadcast, delivery goes through the main looper, so they run on
     * the main thread.
     */
    public interface Listener {

        void mraidInterstitialShow();

        void mraidInterstitialHide();

        void mraidInterstitialClick();
    }
}
