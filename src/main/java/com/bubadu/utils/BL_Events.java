package com.bubadu.utils;

import com.ansca.corona.CoronaActivity;
import com.ansca.corona.CoronaEnvironment;
import com.ansca.corona.CoronaLua;
import com.ansca.corona.CoronaRuntime;
import com.ansca.corona.CoronaRuntimeTask;
import com.naef.jnlua.LuaState;

import java.util.HashMap;
import java.util.Map;

/**
 * Raises global Runtime events in Lua from any thread: the event runs on the Corona runtime.
 */
public class BL_Events
{
	/**
	 * Dispatches a Runtime event named eventName whose fields are the entries of params. Does
	 * nothing while no Corona activity runs.
	 */
	public static void sendRuntimeEvent(final String eventName, Map<String, String> params)
	{
		CoronaActivity activity = CoronaEnvironment.getCoronaActivity();
		if (activity == null) {
			return;
		}

		final Map<String, String> fields = new HashMap<String, String>(params);
		activity.getRuntimeTaskDispatcher().send(new CoronaRuntimeTask() {
			@Override
			public void executeUsing(CoronaRuntime runtime) {
				LuaState L = runtime.getLuaState();
				CoronaLua.newEvent(L, eventName);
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
