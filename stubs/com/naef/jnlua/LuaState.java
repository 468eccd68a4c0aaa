/*
 * Stand-in for JNLua's LuaState (part of the Corona host, not in this repository). The Lua VM is
 * LuaJ; this class keeps JNLua's stack API over it. Each call from Lua into a JavaFunction gets a
 * stack of its own holding the call's arguments, as in JNLua.
 */
package com.naef.jnlua;

import org.luaj.vm2.Globals;
import org.luaj.vm2.LuaError;
import org.luaj.vm2.LuaTable;
import org.luaj.vm2.LuaValue;
import org.luaj.vm2.Varargs;
import org.luaj.vm2.lib.VarArgFunction;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class LuaState {
	public static final int REGISTRYINDEX = -10000;
	public static final int MULTRET = -1;

	private final Globals globals;
	private List<LuaValue> stack = new ArrayList<>();
	private final Map<Integer, LuaValue> registry = new HashMap<>();
	private int nextRef = 1;

	public LuaState(Globals globals) {
		this.globals = globals;
	}

	public Globals getGlobals() {
		return globals;
	}

	/** Calls a Java function from Lua: its arguments form a fresh stack, its results come back. */
	public Varargs call(JavaFunction function, Varargs args) {
		List<LuaValue> caller = stack;
		stack = new ArrayList<>();
		try {
			for (int i = 1; i <= args.narg(); i++) {
				stack.add(args.arg(i));
			}
			int results = function.invoke(this);
			List<LuaValue> top = stack.subList(stack.size() - results, stack.size());
			return LuaValue.varargsOf(top.toArray(new LuaValue[0]));
		} finally {
			stack = caller;
		}
	}

	/** The Lua function that calls the given Java function. */
	public LuaValue toLua(final JavaFunction function) {
		return new VarArgFunction() {
			@Override
			public Varargs invoke(Varargs args) {
				return LuaState.this.call(function, args);
			}
		};
	}

	private LuaValue get(int index) {
		int i = index > 0 ? index - 1 : stack.size() + index;
		return i >= 0 && i < stack.size() ? stack.get(i) : null;
	}

	private LuaError argError(int index, String expected) {
		LuaType actual = type(index);
		return new LuaError("bad argument #" + index + " (" + expected + " expected, got "
				+ (actual == null ? "no value" : actual.name().toLowerCase()) + ")");
	}

	public void push(LuaValue value) {
		stack.add(value == null ? LuaValue.NIL : value);
	}

	public int getTop() {
		return stack.size();
	}

	public void pop(int count) {
		for (int i = 0; i < count; i++) {
			stack.remove(stack.size() - 1);
		}
	}

	public void pushNil() {
		push(LuaValue.NIL);
	}

	public void pushBoolean(boolean b) {
		push(LuaValue.valueOf(b));
	}

	public void pushNumber(double n) {
		push(LuaValue.valueOf(n));
	}

	public void pushInteger(int n) {
		push(LuaValue.valueOf(n));
	}

	public void pushString(String s) {
		push(s == null ? LuaValue.NIL : LuaValue.valueOf(s));
	}

	public void pushValue(int index) {
		push(get(index));
	}

	public void pushJavaFunction(JavaFunction function) {
		push(toLua(function));
	}

	public void newTable() {
		push(new LuaTable());
	}

	/** The type at index, or null where the index holds no value. */
	public LuaType type(int index) {
		LuaValue v = get(index);
		return v == null ? null : LuaType.values()[v.type()];
	}

	public boolean isNumber(int index) {
		LuaValue v = get(index);
		return v != null && v.isnumber();
	}

	public boolean isBoolean(int index) {
		return type(index) == LuaType.BOOLEAN;
	}

	public boolean toBoolean(int index) {
		LuaValue v = get(index);
		return v != null && v.toboolean();
	}

	public double toNumber(int index) {
		LuaValue v = get(index);
		return v != null && v.isnumber() ? v.checkdouble() : 0;
	}

	public int toInteger(int index) {
		return (int) toNumber(index);
	}

	public String toString(int index) {
		LuaValue v = get(index);
		return v != null && v.isstring() ? v.tojstring() : null;
	}

	public void checkType(int index, LuaType type) {
		if (type(index) != type) {
			throw argError(index, type.name().toLowerCase());
		}
	}

	public String checkString(int index) {
		String s = toString(index);
		if (s == null) {
			throw argError(index, "string");
		}
		return s;
	}

	public String checkString(int index, String defaultValue) {
		return isNoneOrNil(index) ? defaultValue : checkString(index);
	}

	public boolean checkBoolean(int index) {
		checkType(index, LuaType.BOOLEAN);
		return toBoolean(index);
	}

	public boolean checkBoolean(int index, boolean defaultValue) {
		return isNoneOrNil(index) ? defaultValue : checkBoolean(index);
	}

	public double checkNumber(int index) {
		if (!isNumber(index)) {
			throw argError(index, "number");
		}
		return toNumber(index);
	}

	public int checkInteger(int index) {
		return (int) checkNumber(index);
	}

	public int checkInteger(int index, int defaultValue) {
		return isNoneOrNil(index) ? defaultValue : checkInteger(index);
	}

	private boolean isNoneOrNil(int index) {
		LuaValue v = get(index);
		return v == null || v.isnil();
	}

	/** Pops the top value into the registry and returns its reference (-1 for nil). */
	public int ref(int index) {
		LuaValue v = get(-1);
		pop(1);
		if (v == null || v.isnil()) {
			return -1;
		}
		registry.put(nextRef, v);
		return nextRef++;
	}

	public void unref(int index, int reference) {
		registry.remove(reference);
	}

	public void rawGet(int index, int key) {
		push(index == REGISTRYINDEX ? registry.get(key) : get(index).rawget(key));
	}

	public void getField(int index, String key) {
		push(get(index).get(key));
	}

	public void setField(int index, String key) {
		LuaValue table = get(index);
		LuaValue value = get(-1);
		pop(1);
		table.set(key, value);
	}

	public void getGlobal(String name) {
		push(globals.get(name));
	}

	/** Pops a key and pushes the next key and value of the table at index; false at the end. */
	public boolean next(int index) {
		LuaValue table = get(index);
		LuaValue key = get(-1);
		pop(1);
		Varargs n = table.next(key);
		if (n.arg1().isnil()) {
			return false;
		}
		push(n.arg1());
		push(n.arg(2));
		return true;
	}

	/** Calls the function below the top nargs values, leaving nresults results (MULTRET: all). */
	public void call(int nargs, int nresults) {
		int base = stack.size() - nargs - 1;
		LuaValue function = stack.get(base);
		LuaValue[] args = stack.subList(base + 1, stack.size()).toArray(new LuaValue[0]);
		while (stack.size() > base) {
			pop(1);
		}
		Varargs results = function.invoke(LuaValue.varargsOf(args));
		int count = nresults == MULTRET ? results.narg() : nresults;
		for (int i = 1; i <= count; i++) {
			push(results.arg(i));
		}
	}

	/**
	 * Sets the functions as fields of the module table package.loaded[moduleName] (made when
	 * missing) and leaves the table on the stack.
	 */
	public void register(String moduleName, NamedJavaFunction[] functions) {
		LuaTable loaded = (LuaTable) globals.get("package").get("loaded");
		LuaValue module = loaded.get(moduleName);
		if (!module.istable()) {
			module = new LuaTable();
			loaded.set(moduleName, module);
		}
		for (NamedJavaFunction function : functions) {
			module.set(function.getName(), toLua(function));
		}
		push(module);
	}
}
