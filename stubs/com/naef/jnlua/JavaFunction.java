/* Stand-in for JNLua (part of the Corona host): a Java function Lua can call. */
package com.naef.jnlua;

public interface JavaFunction {
	/** Reads its arguments from the stack of L and returns how many results it pushed. */
	int invoke(LuaState L);
}
