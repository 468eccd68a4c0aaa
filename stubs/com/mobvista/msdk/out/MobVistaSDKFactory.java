/* Plain stand-in of the Mobvista SDK (ad service, not rebuilt; no network). */
package com.mobvista.msdk.out;

import com.mobvista.msdk.MobVistaSDK;

public class MobVistaSDKFactory {
	private static final MobVistaSDK SDK = new MobVistaSDK();

	public static MobVistaSDK getMobVistaSDK() {
		return SDK;
	}
}
