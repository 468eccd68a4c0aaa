/* Plain stand-in of the Mobvista SDK (ad service, not rebuilt; no network): initialised by an app id and key. */
package com.mobvista.msdk;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

public class MobVistaSDK {
	private static boolean initialized;

	public Map<String, String> getMVConfigurationMap(String appId, String appKey) {
		Map<String, String> map = new HashMap<>();
		map.put("appId", appId);
		map.put("appKey", appKey);
		return map;
	}

	public void init(Map<String, String> configuration, Context context) {
		String appId = configuration.get("appId");
		String appKey = configuration.get("appKey");
		initialized = appId != null && !appId.isEmpty() && appKey != null && !appKey.isEmpty();
	}

	public static boolean isInitialized() {
		return initialized;
	}
}
