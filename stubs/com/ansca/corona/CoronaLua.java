/* Stand-in for the Corona runtime (host program): Lua helpers of CoronaLua. */
package com.ansca.corona;

import com.naef.jnlua.LuaState;

import org.luaj.vm2.LuaTable;
import org.luaj.vm2.LuaValue;

import java.util.Map;

public class CoronaLua {
	public static final int REFNIL = -1;

	public static void deleteRef(LuaState L, int ref) {
		if (ref != REFNIL) {
			L.unref(LuaState.REGISTRYINDEX, ref);
		}
	}

	/** Pushes a table holding the map's entries; maps become tables, numbers numbers. */
	public static boolean pushHashtable(LuaState L, Map<?, ?> map) {
		L.push(toLua(map));
		return true;
	}

	private static LuaValue toLua(Object value) {
		if (value instanceof Map) {
			LuaTable table = new LuaTable();
			for (Map.Entry<?, ?> entry : ((Map<?, ?>) value).entrySet()) {
				table.set(toLua(entry.getKey()), toLua(entry.getValue()));
			}
			return table;
		}
		if (value instanceof Number) {
			return LuaValue.valueOf(((Number) value).doubleValue());
		}
		if (value instanceof Boolean) {
			return LuaValue.valueOf((Boolean) value);
		}
		return value == null ? LuaValue.NIL : LuaValue.valueOf(value.toString());
	}

	/** Pushes a new event table whose name field is eventName. */
	public static void newEvent(LuaState L, String eventName) {
		LuaTable event = new LuaTable();
		event.set("name", eventName);
		L.push(event);
	}

	/** Dispatches the event table at index through the global Runtime object. */
	public static void dispatchRuntimeEvent(LuaState L, int index) {
		L.getGlobal("Runtime");
		L.getField(-1, "dispatchEvent");
		L.pushValue(-2);
		L.pushValue(index < 0 ? index - 3 : index);
		L.call(2, 0);
		L.pop(1);
	}
}
