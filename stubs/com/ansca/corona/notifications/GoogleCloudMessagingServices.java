/*
 * Stand-in for the Corona runtime's push handling (host program): a push message becomes a Lua
 * "notification" runtime event (type "remote") carrying the message's extras, while the runtime
 * runs; otherwise it is dropped.
 */
package com.ansca.corona.notifications;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.ansca.corona.CoronaActivity;
import com.ansca.corona.CoronaEnvironment;
import com.ansca.corona.CoronaLua;
import com.ansca.corona.CoronaRuntime;
import com.ansca.corona.CoronaRuntimeTask;
import com.naef.jnlua.LuaState;

import java.util.LinkedHashMap;
import java.util.Map;

public class GoogleCloudMessagingServices {
	public GoogleCloudMessagingServices(Context context) {
	}

	public void process(Intent intent) {
		CoronaActivity activity = CoronaEnvironment.getCoronaActivity();
		if (activity == null || intent == null) {
			return;
		}
		final Map<String, String> fields = new LinkedHashMap<>();
		Bundle extras = intent.getExtras();
		if (extras != null) {
			for (String key : extras.keySet()) {
				fields.put(key, String.valueOf(extras.get(key)));
			}
		}
		activity.getRuntimeTaskDispatcher().send(new CoronaRuntimeTask() {
			@Override
			public void executeUsing(CoronaRuntime runtime) {
				LuaState L = runtime.getLuaState();
				CoronaLua.newEvent(L, "notification");
				L.pushString("remote");
				L.setField(-2, "type");
				for (Map.Entry<String, String> field : fields.entrySet()) {
					L.pushString(field.getValue());
					L.setField(-2, field.getKey());
				}
				CoronaLua.dispatchRuntimeEvent(L, -1);
				L.pop(1);
			}
		});
	}
}
