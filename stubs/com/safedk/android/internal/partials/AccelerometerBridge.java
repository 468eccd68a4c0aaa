/* Stand-in for the SafeDK runtime (monitoring SDK): the accelerometer category. */
package com.safedk.android.internal.partials;

import android.hardware.Sensor;

import com.safedk.android.internal.SafeDKSettings;

public class AccelerometerBridge {
	public static boolean isAccelerometerEnabled(String sdk) {
		return SafeDKSettings.isEnabled(sdk);
	}

	public static boolean isSensorAccelerometer(Sensor sensor) {
		return sensor != null && sensor.getType() == Sensor.TYPE_ACCELEROMETER;
	}
}
