/* Stand-in for the SafeDK runtime (monitoring SDK): whether an SDK is on, and what a switched-off call returns. */
package com.safedk.android.internal;

import android.content.Context;

import com.safedk.android.SafeDK;
import com.safedk.android.analytics.StartTimeStats;

import java.util.HashMap;

public class DexBridge {
	public static boolean isSDKEnabled(String sdk) {
		return SafeDKSettings.isEnabled(sdk);
	}

	/** sdkAndSignature is "sdk|signature": measures the signature when the SDK is on; whether it is. */
	public static boolean startMeasureIfSDKEnabled(String sdkAndSignature) {
		int bar = sdkAndSignature.indexOf('|');
		String sdk = sdkAndSignature.substring(0, bar);
		boolean enabled = isSDKEnabled(sdk);
		if (enabled) {
			StartTimeStats.getInstance().startMeasure(sdk, sdkAndSignature.substring(bar + 1));
		}
		return enabled;
	}

	/**
	 * An empty object of the type a descriptor ("Ljava/lang/String;") names: "" for a string, an
	 * empty map, a new instance where the class has a (Context) or no-argument constructor, the
	 * first constant of an enum, else null.
	 */
	public static Object generateEmptyObject(String descriptor) {
		String name = descriptor.substring(1, descriptor.length() - 1).replace('/', '.');
		if (name.equals("java.lang.String")) {
			return "";
		}
		if (name.equals("java.util.Map")) {
			return new HashMap<Object, Object>();
		}
		try {
			Class<?> type = Class.forName(name);
			if (type.isEnum()) {
				return type.getEnumConstants()[0];
			}
			try {
				return type.getConstructor(Context.class).newInstance(SafeDK.getInstance().getApplicationContext());
			} catch (NoSuchMethodException e) {
				return type.getConstructor().newInstance();
			}
		} catch (ReflectiveOperationException | RuntimeException e) {
			return null;
		}
	}
}
