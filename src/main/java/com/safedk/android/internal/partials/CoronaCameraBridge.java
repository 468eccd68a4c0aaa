/*
 * Applies the camera switch for "com.ansca.corona" to startActivity, startActivityForResult and
 * Camera.open. Non-camera intents always start. cameraOpen returns null when denied, which
 * Camera.open also does on a device without a back-facing camera, so callers must check for null.
 */
package com.safedk.android.internal.partials;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.hardware.Camera;

import com.safedk.android.utils.Logger;

/**
 * Applies the same camera rule as the Belbelix bridge, keyed on "com.ansca.corona". With the
 * check off, camera intents are dropped without starting anything.
 */
public class CoronaCameraBridge {
    public static void activityStartActivity(Context contextInstance, Intent intentObj) {
    	Logger.d("CoronaCamera|SafeDK: Partial-Camera> Lcom/safedk/android/internal/partials/CoronaCameraBridge;->activityStartActivity(Landroid/content/Context;Landroid/content/Intent;)V");
        if (CameraBridge.isCameraEnabled("com.ansca.corona")) {
        	contextInstance.startActivity(intentObj);
        } else if ((!CameraBridge.isIntentCameraAction(intentObj))) {
    		contextInstance.startActivity(intentObj);
    	}
    }
    
    /**
     * A dropped intent never produces a result, so onActivityResult is not called for this
     * requestCode and callers waiting on it get no reply.
     */
    public static void  activityStartActivityForResult(Activity activityInstance, Intent intentObj, int requestCode) {
    	Logger.d("CoronaCamera|SafeDK: Partial-Camera> Lcom/safedk/android/internal/partials/CoronaCameraBridge;->activityStartActivityForResult(Landroid/app/Activity;Landroid/content/Intent;I)V");
        if (CameraBridge.isCameraEnabled("com.ansca.corona")) {
        	activityInstance.startActivityForResult(intentObj,requestCode);
        } else if ((!CameraBridge.isIntentCameraAction(intentObj))) {
    		activityInstance.startActivityForResult(intentObj, requestCode);
    	}
    }
    
    public static Camera cameraOpen() {
    	Logger.d("CoronaCamera|SafeDK: Partial-Camera> Lcom/safedk/android/internal/partials/CoronaCameraBridge;->cameraOpen()Landroid/hardware/Camera;");
        if (CameraBridge.isCameraEnabled("com.ansca.corona")) {
        	return Camera.open();
        }
        // No Camera object is created when denied, so there is nothing to release.
        return null;
    }
}
