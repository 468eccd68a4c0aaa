/*
 * Registers sensor listeners for "com.ansca.corona", refusing only when the accelerometer switch
 * is off and the sensor is an accelerometer. In that case it returns false, the same result
 * registerListener gives on failure, and no listener is added. Every other sensor is always passed
 * through.
 */
package com.safedk.android.internal.partials;

import android.hardware.Sensor;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

import com.safedk.android.utils.Logger;

public class CoronaAccelerometerBridge {
    public static boolean sensorManagerRegisterListener(SensorManager manager, SensorEventListener listener, Sensor sensor, int rate) {
    	Logger.d("CoronaAccelerometer|SafeDK: Partial-Accelerometer> Lcom/safedk/android/internal/partials/CoronaAccelerometerBridge;->sensorManagerRegisterListener(Landroid/hardware/SensorManager;Landroid/hardware/SensorEventListener;Landroid/hardware/Sensor;I)Z");
    	if (!AccelerometerBridge.isAccelerometerEnabled("com.ansca.corona") &&
    	(AccelerometerBridge.isSensorAccelerometer(sensor))) {
    		return false;
    	}
    	return manager.registerListener(listener, sensor, rate);
    }
    
}
