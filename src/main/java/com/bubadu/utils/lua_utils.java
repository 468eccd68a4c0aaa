package com.bubadu.utils;

import com.ansca.corona.CoronaEnvironment;
import com.ansca.corona.CoronaLua;
import com.ansca.corona.CoronaRuntime;
import com.ansca.corona.CoronaRuntimeTask;
import com.ansca.corona.CoronaActivity;
import com.naef.jnlua.LuaState;
import com.naef.jnlua.LuaType;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Helpers for plugin functions that take a table of named parameters and call a Lua listener.
 */
public class lua_utils
{
	/** Reads the named fields of the Lua table at a stack index. */
	public static class lua_params
	{
		private final LuaState L;
		private final int index;

		public lua_params(LuaState L, int index)
		{
			this.L = L;
			this.index = index;
		}

		private LuaType field(String name)
		{
			if (L.type(index) != LuaType.TABLE) {
				L.pushNil();
			} else {
				L.getField(index, name);
			}
			return L.type(-1);
		}

		/** The field as a string, or "" when it is not a string or number. */
		public String get_string(String name)
		{
			field(name);
			String value = L.toString(-1);
			L.pop(1);
			return value != null ? value : "";
		}

		/** The field's truth value, or the given default when it is missing or nil. */
		public boolean get_boolean(String name, boolean default_value)
		{
			boolean value = field(name) == LuaType.NIL ? default_value : L.toBoolean(-1);
			L.pop(1);
			return value;
		}

		/** A registry reference to the field when it is a function, else null. */
		public Integer get_function_ref(String name)
		{
			if (field(name) != LuaType.FUNCTION) {
				L.pop(1);
				return null;
			}
			return L.ref(LuaState.REGISTRYINDEX);
		}
	}

	/**
	 * Calls a referenced Lua function once with an event table: its name field and the parameters
	 * added so far. The call runs on the Corona runtime; the listener can be dispatched again.
	 */
	public static class lua_listener
	{
		private final int fn_ref;
		private final String event_name;
		private final Map<String, Object> event_params = new LinkedHashMap<String, Object>();

		public lua_listener(Integer fn_ref, String event_name)
		{
			this.fn_ref = fn_ref;
			this.event_name = event_name;
		}

		public void add_event_param(String name, String value)
		{
			event_params.put(name, value);
		}

		public void add_event_param(String name, boolean value)
		{
			event_params.put(name, value);
		}

		public void dispatch()
		{
			CoronaActivity activity = CoronaEnvironment.getCoronaActivity();
			if (activity == null) {
				return;
			}
			final Map<String, Object> params = new LinkedHashMap<String, Object>(event_params);
			activity.getRuntimeTaskDispatcher().send(new CoronaRuntimeTask() {
				@Override
				public void executeUsing(CoronaRuntime runtime) {
					LuaState L = runtime.getLuaState();
					L.rawGet(LuaState.REGISTRYINDEX, fn_ref);
					CoronaLua.newEvent(L, event_name);
					for (Map.Entry<String, Object> param : params.entrySet()) {
						if (param.getValue() instanceof Boolean) {
							L.pushBoolean((Boolean) param.getValue());
						} else {
							L.pushString((String) param.getValue());
						}
						L.setField(-2, param.getKey());
					}
					L.call(1, 0);
				}
			});
		}
	}
}
