/*
 * A fragment base whose key handling runs only while the mobvista SDK is enabled. dispatchKeyEvent
 * returns false when the SDK is disabled; otherwise it times a call to doDispatchKeyEvent, which
 * subclasses override and which returns false here. The constructors start and stop a timing
 * measure around construction.
 */
package com.mobvista.msdk.base.fragment;

import android.support.v4.app.Fragment;
import android.view.KeyEvent;

import com.safedk.android.analytics.StartTimeStats;
import com.safedk.android.internal.DexBridge;
import com.safedk.android.utils.Logger;

public class BaseFragment extends Fragment {

    public BaseFragment() {
        this(StartTimeStats.getInstance());
        Logger.d("Mobvista|SafeDK: Execution> Lcom/mobvista/msdk/base/fragment/BaseFragment;-><init>()V");
        StartTimeStats.getInstance().stopMeasure("Lcom/mobvista/msdk/base/fragment/BaseFragment;-><init>()V");
    }

    private BaseFragment(StartTimeStats startTimeStats) {
        super();
        Logger.d("Mobvista|SafeDK: Execution> Lcom/mobvista/msdk/base/fragment/BaseFragment;-><init>()V");
        // The returned flag is ignored, so construction goes on whether or not the SDK is enabled;
        // the public constructor stops the measure.
        DexBridge.startMeasureIfSDKEnabled("com.mobvista|Lcom/mobvista/msdk/base/fragment/BaseFragment;-><init>()V");
    }

    public boolean dispatchKeyEvent(KeyEvent event) {
        Logger.d("Mobvista|SafeDK: Execution> Lcom/mobvista/msdk/base/fragment/BaseFragment;->dispatchKeyEvent(Landroid/view/KeyEvent;)Z");
        if (!DexBridge.isSDKEnabled("com.mobvista")) {
            return false;
        }
        StartTimeStats.getInstance().startMeasure("com.mobvista", "Lcom/mobvista/msdk/base/fragment/BaseFragment;->dispatchKeyEvent(Landroid/view/KeyEvent;)Z");
        boolean result = doDispatchKeyEvent(event);
        StartTimeStats.getInstance().stopMeasure("Lcom/mobvista/msdk/base/fragment/BaseFragment;->dispatchKeyEvent(Landroid/view/KeyEvent;)Z");
        return result;
    }

    /**
     * Default for subclasses: no key event is consumed.
     */
    public boolean doDispatchKeyEvent(KeyEvent event) {
        return false;
    }
}
