/* Stand-in for JNLua (part of the Corona host, not in this repository): the Lua value types. */
package com.naef.jnlua;

public enum LuaType {
	NIL, BOOLEAN, LIGHTUSERDATA, NUMBER, STRING, TABLE, FUNCTION, USERDATA, THREAD;

	public String displayText() {
		return name().toLowerCase();
	}
}
