/*
 * Full-screen activity that plays a VastModel through a VastView and reports playback over a local
 * broadcast. createIntent packs the model and a closable flag as extras. onCreate either finishes
 * at once when DexBridge reports the SDK disabled, or calls createPlayer. createPlayer forces
 * landscape and, when already in landscape, reads the extras back and builds the view. The view's
 * listener turns completion, clicks, close and errors into event names sent by sendPlayerEvent,
 * and the completed flag both limits the completion event to one send and unlocks the back button.
 */
package com.belbelix.sdk.vast.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.content.LocalBroadcastManager;
import android.view.MotionEvent;
import android.view.Window;
import android.content.pm.ActivityInfo;
import android.view.WindowManager;

import com.belbelix.sdk.vast.VASTPlayer;
import com.belbelix.sdk.vast.domain.VastModel;
import com.belbelix.sdk.vast.util.VASTLog;
import com.belbelix.sdk.vast.widget.VastView;
import com.safedk.android.analytics.StartTimeStats;
import com.safedk.android.analytics.brandsafety.DetectTouchUtils;
import com.safedk.android.internal.DexBridge;
import com.safedk.android.utils.Logger;

/**
 * This class the activity for playing vast videos.
 */

public class VASTActivity extends Activity {

    /**
     * Read from the "vastModel" extra only in createPlayer's landscape branch; null otherwise.
     */
    @Nullable
    private VastModel vastModel;

    /**
     * Built only when a model with media or a companion is present, so the lifecycle methods check
     * it for null.
     */
    @Nullable
    private VastView vastView;
    /**
     * Set only by onCompleted; it keeps "video_completed" to one send and lets onBackPressed close
     * the activity.
     */
    boolean completed = false;

    /**
     * Measurement starts only if DexBridge reports the SDK enabled, while stopMeasure is called on
     * the StartTimeStats instance either way.
     */
    public VASTActivity() {
        super();
        Logger.d("Belbelix|SafeDK: Execution> Lcom/belbelix/sdk/vast/activity/VASTActivity;-><init>()V");
        StartTimeStats instance = StartTimeStats.getInstance();
        Logger.d("Belbelix|SafeDK: Execution> Lcom/belbelix/sdk/vast/activity/VASTActivity;-><init>()V");
        DexBridge.startMeasureIfSDKEnabled("com.belbelix|Lcom/belbelix/sdk/vast/activity/VASTActivity;-><init>()V");
        instance.stopMeasure("Lcom/belbelix/sdk/vast/activity/VASTActivity;-><init>()V");
    }

    @NonNull
    public static Intent createIntent(@NonNull final Context context, @NonNull final VastModel vastModel, final boolean closable) {
        // The keys "vastModel" and "closable" must match the ones createPlayer reads.
        final Intent intent = putParcelableExtra(new Intent(context, VASTActivity.class), "vastModel", vastModel);
        return putBooleanExtra(intent, "closable", closable);
    }

    public static boolean getBooleanExtra(Intent intent, String name, boolean defaultValue) {
        Logger.d("SafeDK-Special|SafeDK: Call> Landroid/content/Intent;->getBooleanExtra(Ljava/lang/String;Z)Z");
        // A null intent returns false; otherwise the extra is returned, or defaultValue when it is
        // absent.
        if (intent == null) {
            return false;
        }
        return intent.getBooleanExtra(name, defaultValue);
    }

    public static Parcelable getParcelableExtra(Intent intent, String name) {
        Logger.d("SafeDK-Special|SafeDK: Call> Landroid/content/Intent;->getParcelableExtra(Ljava/lang/String;)Landroid/os/Parcelable;");
        if (intent == null) {
            // A null intent yields the object DexBridge.generateEmptyObject builds for Parcelable,
            // not a read extra.
            return (Parcelable) DexBridge.generateEmptyObject("Landroid/os/Parcelable;");
        }
        return intent.getParcelableExtra(name);
    }

    public static Intent putStringExtra(Intent intent, String name, String value) {
        Logger.d("SafeDK-Special|SafeDK: Call> Landroid/content/Intent;->putExtra(Ljava/lang/String;Ljava/lang/String;)Landroid/content/Intent;");
        if (intent == null) {
            return (Intent) DexBridge.generateEmptyObject("Landroid/content/Intent;");
        }
        return intent.putExtra(name, value);
    }

    /**
     * Like the other put helpers, a null intent returns a generated empty Intent instead of the
     * one passed in.
     */
    public static Intent putParcelableExtra(Intent intent, String name, Parcelable value) {
        Logger.d("SafeDK-Special|SafeDK: Call> Landroid/content/Intent;->putExtra(Ljava/lang/String;Landroid/os/Parcelable;)Landroid/content/Intent;");
        if (intent == null) {
            return (Intent) DexBridge.generateEmptyObject("Landroid/content/Intent;");
        }
        return intent.putExtra(name, value);
    }

    public static Intent putBooleanExtra(Intent intent, String name, boolean value) {
        Logger.d("SafeDK-Special|SafeDK: Call> Landroid/content/Intent;->putExtra(Ljava/lang/String;Z)Landroid/content/Intent;");
        if (intent == null) {
            return (Intent) DexBridge.generateEmptyObject("Landroid/content/Intent;");
        }
        return intent.putExtra(name, value);
    }

    public static boolean sendLocalBroadcast(LocalBroadcastManager manager, Intent intent) {
        Logger.d("SafeDK-Special|SafeDK: Call> Landroid/support/v4/content/LocalBroadcastManager;->sendBroadcast(Landroid/content/Intent;)Z");
        // A null intent returns false without sending; the manager itself is not checked.
        if (intent == null) {
            return false;
        }
        return manager.sendBroadcast(intent);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        DexBridge.isSDKEnabled("com.belbelix");
        // Each touch goes to DetectTouchUtils.activityOnTouch before normal dispatch, whose result
        // is returned.
        DetectTouchUtils.activityOnTouch(event);
        return super.dispatchTouchEvent(event);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        Logger.d("Belbelix|SafeDK: Execution> Lcom/belbelix/sdk/vast/activity/VASTActivity;->onCreate(Landroid/os/Bundle;)V");
        // Close right away when the SDK is disabled
        if (!DexBridge.isSDKEnabled("com.belbelix")) {
            // Activity requires super.onCreate to run even on this early-exit path, before finish.
            super.onCreate(savedInstanceState);
            finish();
            return;
        }
        StartTimeStats instance = StartTimeStats.getInstance();
        instance.startMeasure("com.belbelix",
                "Lcom/belbelix/sdk/vast/activity/VASTActivity;->onCreate(Landroid/os/Bundle;)V");
        // The timing covers all of createPlayer, including building the view.
        createPlayer(savedInstanceState);
        instance.stopMeasure("Lcom/belbelix/sdk/vast/activity/VASTActivity;->onCreate(Landroid/os/Bundle;)V");
    }

    protected void createPlayer(Bundle savedInstanceState) {
        // super.onCreate runs here rather than in onCreate, so each path through onCreate calls it
        // exactly once.
        super.onCreate(savedInstanceState);

        // Get the current phone orientation
        int currentOrientation = getResources().getConfiguration().orientation;
        VASTLog.d("VASTActivity", "currentOrientation:" + currentOrientation);

        // Make the player always play in landscape mode.
        if (currentOrientation != Configuration.ORIENTATION_LANDSCAPE) {
            VASTLog.d("VASTActivity", "Orientation is not landscape.....forcing landscape");
            // In this branch no extras are read and no view is built; only a create that already
            // finds landscape builds the player.
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        } else {
            // requestWindowFeature must come before setContentView, which is called further down.
            requestWindowFeature(Window.FEATURE_NO_TITLE);
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

            final Intent intent = getIntent();
            vastModel = (VastModel) getParcelableExtra(intent, "vastModel");
            // A missing model finishes the activity without sending any player event.
            if (vastModel == null) {
                VASTLog.e("VASTActivity", "vastModel is null. Stopping activity.");
                finish();
            } else if (vastModel.mediaModel == null && vastModel.companionAdModel == null) {
                VASTLog.e("VASTActivity", "Media url and companion object are empty. Stopping activity.");
                finish();
            } else {
                vastView = new VastView(this);
                vastView.setVast(vastModel);
                // The close button stays enabled when the "closable" extra is absent, since the
                // default is true.
                vastView.setCloseButtonEnabled(getBooleanExtra(intent, "closable", true));
                vastView.setListener(new VastView.Listener() {
                    @Override
                    public void onCompleted() {
                        // Repeated completion callbacks send "video_completed" only once, and the
                        // flag also enables back navigation.
                        if (!completed) {
                            completed = true;
                            sendPlayerEvent("video_completed");
                        }
                    }

                    @Override
                    public void onClick() {
                        sendPlayerEvent("video_clicked");
                    }

                    @Override
                    public void onClosed() {
                        // Closing sends "video_dismissed" and then "video_closed" before
                        // finishing, so receivers see both in that order.
                        sendPlayerEvent("video_dismissed");
                        sendPlayerEvent("video_closed");
                        finish();
                    }

                    @Override
                    public void onError() {
                        VASTLog.e("VASTActivity", "Error while playing video");
                        // An error only reports "video_failed"; it neither finishes the activity
                        // nor sets completed.
                        sendPlayerEvent("video_failed");
                    }
                });
                setContentView(vastView);
            }
        }
    }

    final void sendPlayerEvent(String event) {
        VASTLog.d(String.format("Video activity sent message [%s]", event));
        // Receivers listen for the VASTPlayer.VAST_PLAYER_EVENTS action and read the event name from the
        // "message" extra.
        final Intent intent = putStringExtra(new Intent(VASTPlayer.VAST_PLAYER_EVENTS),
                "message", event);
        // LocalBroadcastManager delivers only to receivers registered in this app's process.
        sendLocalBroadcast(LocalBroadcastManager.getInstance(this), intent);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // vastView is null after an early finish or on a non-landscape pass, so pause and resume
        // are skipped then.
        if (vastView != null) {
            vastView.onPause();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (vastView != null) {
            vastView.onResume();
        }
    }

    @Override
    public void onBackPressed() {
        VASTLog.d("VASTActivity", "entered onBackPressed");

        // Back does nothing until playback completes, since super.onBackPressed is never called;
        // after completion the view is destroyed before finish, and no player event is sent.
        if (completed) {
            if (vastView != null) {
                vastView.destroy();
            }
            finish();
        }
    }
}
