/*
 * An image view that works as a sound toggle: it keeps an on/off flag and shows an open or closed
 * sound drawable to match. Each public constructor goes through a private overload that takes a
 * timing-stats object. That lets a log line be written, and measurement start through
 * startMeasure, before the superclass constructor runs; measurement stops once it returns. The
 * public getter and setter log the call, check whether the "com.mobvista" SDK is enabled, and only
 * then time a call to the plain do* method that holds the logic. onMeasure uses the same check to
 * shrink the view to zero size when the SDK is disabled.
 */
package com.mobvista.msdk.reward.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.mobvista.msdk.base.utils.ResourceUtil;
import com.safedk.android.analytics.StartTimeStats;
import com.safedk.android.internal.DexBridge;
import com.safedk.android.utils.Logger;

public class SoundImageView extends ImageView {
    /**
     * Starts true, but no constructor sets a drawable, so the image shows this state only after
     * doSetSoundStatus has been called.
     */
    private boolean soundOn = true;

    private SoundImageView(Context context, AttributeSet attrs, int defStyleAttr, StartTimeStats stats) {
        // startMeasure is evaluated as an argument to super, which is the only way to run code
        // before the superclass constructor; it returns the context unchanged.
        super(startMeasure(context,
                "Mobvista|SafeDK: Execution> Lcom/mobvista/msdk/reward/view/SoundImageView;-><init>(Landroid/content/Context;Landroid/util/AttributeSet;I)V",
                "com.mobvista|Lcom/mobvista/msdk/reward/view/SoundImageView;-><init>(Landroid/content/Context;Landroid/util/AttributeSet;I)V"), attrs, defStyleAttr);
    }

    private SoundImageView(Context context, AttributeSet attrs, StartTimeStats stats) {
        super(startMeasure(context,
                "Mobvista|SafeDK: Execution> Lcom/mobvista/msdk/reward/view/SoundImageView;-><init>(Landroid/content/Context;Landroid/util/AttributeSet;)V",
                "com.mobvista|Lcom/mobvista/msdk/reward/view/SoundImageView;-><init>(Landroid/content/Context;Landroid/util/AttributeSet;)V"), attrs);
    }

    private SoundImageView(Context context, StartTimeStats stats) {
        super(startMeasure(context,
                "Mobvista|SafeDK: Execution> Lcom/mobvista/msdk/reward/view/SoundImageView;-><init>(Landroid/content/Context;)V",
                "com.mobvista|Lcom/mobvista/msdk/reward/view/SoundImageView;-><init>(Landroid/content/Context;)V"));
    }

    public SoundImageView(Context context) {
        // The StartTimeStats argument only selects the private overload and makes logExecution run
        // first; the stopMeasure call afterwards closes the measurement opened in startMeasure.
        this(context, logExecution("Mobvista|SafeDK: Execution> Lcom/mobvista/msdk/reward/view/SoundImageView;-><init>(Landroid/content/Context;)V"));
        StartTimeStats.getInstance().stopMeasure("Lcom/mobvista/msdk/reward/view/SoundImageView;-><init>(Landroid/content/Context;)V");
    }

    public SoundImageView(Context context, AttributeSet attrs) {
        this(context, attrs, logExecution("Mobvista|SafeDK: Execution> Lcom/mobvista/msdk/reward/view/SoundImageView;-><init>(Landroid/content/Context;Landroid/util/AttributeSet;)V"));
        StartTimeStats.getInstance().stopMeasure("Lcom/mobvista/msdk/reward/view/SoundImageView;-><init>(Landroid/content/Context;Landroid/util/AttributeSet;)V");
    }

    public SoundImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        this(context, attrs, defStyleAttr, logExecution("Mobvista|SafeDK: Execution> Lcom/mobvista/msdk/reward/view/SoundImageView;-><init>(Landroid/content/Context;Landroid/util/AttributeSet;I)V"));
        StartTimeStats.getInstance().stopMeasure("Lcom/mobvista/msdk/reward/view/SoundImageView;-><init>(Landroid/content/Context;Landroid/util/AttributeSet;I)V");
    }

    // Logs the call and hands out the timing stats before the constructor chain runs.
    private static StartTimeStats logExecution(String message) {
        Logger.d(message);
        return StartTimeStats.getInstance();
    }

    // Logs the call and starts timing before the superclass constructor runs.
    private static Context startMeasure(Context context, String message, String signature) {
        Logger.d(message);
        DexBridge.startMeasureIfSDKEnabled(signature);
        return context;
    }

    public boolean getStatus() {
        Logger.d("Mobvista|SafeDK: Execution> Lcom/mobvista/msdk/reward/view/SoundImageView;->getStatus()Z");
        // When the SDK is disabled the stored flag is never read and false is returned, even if
        // sound is on.
        if (!DexBridge.isSDKEnabled("com.mobvista")) {
            return false;
        }
        StartTimeStats instance = StartTimeStats.getInstance();
        instance.startMeasure("com.mobvista", "Lcom/mobvista/msdk/reward/view/SoundImageView;->getStatus()Z");
        boolean status = doGetStatus();
        instance.stopMeasure("Lcom/mobvista/msdk/reward/view/SoundImageView;->getStatus()Z");
        return status;
    }

    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (DexBridge.isSDKEnabled("com.mobvista")) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        } else {
            // With the SDK disabled the view reports 0 by 0, so it takes up no space in the
            // layout.
            super.setMeasuredDimension(0, 0);
        }
    }

    public void setSoundStatus(boolean soundOn) {
        Logger.d("Mobvista|SafeDK: Execution> Lcom/mobvista/msdk/reward/view/SoundImageView;->setSoundStatus(Z)V");
        // When the SDK is disabled the call is dropped, so neither the flag nor the image changes.
        if (DexBridge.isSDKEnabled("com.mobvista")) {
            StartTimeStats instance = StartTimeStats.getInstance();
            instance.startMeasure("com.mobvista", "Lcom/mobvista/msdk/reward/view/SoundImageView;->setSoundStatus(Z)V");
            doSetSoundStatus(soundOn);
            instance.stopMeasure("Lcom/mobvista/msdk/reward/view/SoundImageView;->setSoundStatus(Z)V");
        }
    }

    /**
     * Has no enabled check, so it returns the stored flag whether or not the SDK is enabled,
     * unlike getStatus.
     */
    public boolean doGetStatus() {
        return this.soundOn;
    }

    /**
     * Stores the flag first, then looks up the drawable id by name in this view's context. For
     * example, passing false selects "mobvista_reward_sound_close".
     */
    public void doSetSoundStatus(boolean soundOn) {
        this.soundOn = soundOn;
        if (this.soundOn) {
            super.setImageResource(ResourceUtil.getRes(getContext(), "mobvista_reward_sound_open", "drawable"));
        } else {
            super.setImageResource(ResourceUtil.getRes(getContext(), "mobvista_reward_sound_close", "drawable"));
        }
    }
}
