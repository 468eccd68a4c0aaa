package com.safedk.android.internal.partials;

import android.content.Context;
import android.content.Intent;

import com.safedk.android.utils.Logger;

/**
 * Stands in for Context.startActivity. With the camera check off for "com.my.target", an intent
 * that isIntentCameraAction flags is silently dropped and starts nothing.
 */
public class myTargetCameraBridge {
    public static void activityStartActivity(Context contextInstance, Intent intentObj) {
    	Logger.d("myTargetCamera|SafeDK: Partial-Camera> Lcom/safedk/android/internal/partials/myTargetCameraBridge;->activityStartActivity(Landroid/content/Context;Landroid/content/Intent;)V");
    	if (CameraBridge.isCameraEnabled("com.my.target")) {
    		contextInstance.startActivity(intentObj);
    	} else if ((!CameraBridge.isIntentCameraAction(intentObj))) {
    		contextInstance.startActivity(intentObj);
    	}
    }
}
