package com.safedk.android.internal.partials;

import android.content.Context;
import android.content.Intent;

import com.safedk.android.utils.Logger;

/**
 * Stands in for Context.startActivity. With the camera check off for "com.belbelix", an intent
 * that isIntentCameraAction flags is silently dropped and starts nothing.
 */
public class BelbelixCameraBridge {
    public static void activityStartActivity(Context contextInstance, Intent intentObj) {
    	Logger.d("BelbelixCamera|SafeDK: Partial-Camera> Lcom/safedk/android/internal/partials/BelbelixCameraBridge;->activityStartActivity(Landroid/content/Context;Landroid/content/Intent;)V");
    	if (CameraBridge.isCameraEnabled("com.belbelix")) {
    		contextInstance.startActivity(intentObj);
    	} else if ((!CameraBridge.isIntentCameraAction(intentObj))) {
    		contextInstance.startActivity(intentObj);
    	}
    }
}
