/*
 * Stand-in for the Corona runtime (host program). It owns the Lua VM (LuaJ), gives Lua the global
 * Runtime object, loads plugin.X.LuaLoader on require "plugin.X", and runs a script.
 */
package com.ansca.corona;

import com.naef.jnlua.JavaFunction;
import com.naef.jnlua.LuaState;

import org.luaj.vm2.Globals;
import org.luaj.vm2.LuaTable;
import org.luaj.vm2.LuaValue;
import org.luaj.vm2.Varargs;
import org.luaj.vm2.lib.VarArgFunction;
import org.luaj.vm2.lib.jse.JsePlatform;
import org.luaj.vm2.lib.jse.LuajavaLib;

import java.util.IdentityHashMap;
import java.util.Map;

public class CoronaRuntime {
	private static final Map<LuaState, CoronaRuntime> RUNTIMES = new IdentityHashMap<>();

	/** The global Runtime object: listeners by event name, called in the order they were added. */
	private static final String RUNTIME_LUA =
			"unpack = unpack or table.unpack\n"
			+ "Runtime = { _listeners = {} }\n"
			+ "function Runtime:addEventListener(name, listener)\n"
			+ "  local list = self._listeners[name] or {}\n"
			+ "  self._listeners[name] = list\n"
			+ "  for _, l in ipairs(list) do if l == listener then return false end end\n"
			+ "  list[#list + 1] = listener\n"
			+ "  return true\n"
			+ "end\n"
			+ "function Runtime:removeEventListener(name, listener)\n"
			+ "  local list = self._listeners[name] or {}\n"
			+ "  for i, l in ipairs(list) do if l == listener then table.remove(list, i) return true end end\n"
			+ "  return false\n"
			+ "end\n"
			+ "function Runtime:dispatchEvent(event)\n"
			+ "  local list = { unpack(self._listeners[event.name] or {}) }\n"
			+ "  for _, l in ipairs(list) do\n"
			+ "    if type(l) == 'function' then l(event) else l[event.name](l, event) end\n"
			+ "  end\n"
			+ "end\n";

	private final Globals globals;
	private final LuaState luaState;
	private boolean started;
	private boolean disposed;

	public CoronaRuntime() {
		globals = JsePlatform.standardGlobals();
		luaState = new LuaState(globals);
		synchronized (RUNTIMES) {
			RUNTIMES.put(luaState, this);
		}
		globals.load(new AppLuajavaLib());
		globals.load(RUNTIME_LUA, "=Runtime").call();
		LuaTable searchers = (LuaTable) globals.get("package").get("searchers");
		searchers.insert(1, new VarArgFunction() {
			@Override
			public Varargs invoke(Varargs args) {
				return pluginLoader(args.checkjstring(1));
			}
		});
	}

	/** luajava, finding classes where this runtime was loaded from (LuaJ instantiates it by its class). */
	public static class AppLuajavaLib extends LuajavaLib {
		@Override
		protected Class classForName(String name) throws ClassNotFoundException {
			return Class.forName(name, true, CoronaRuntime.class.getClassLoader());
		}
	}

	static CoronaRuntime of(LuaState L) {
		synchronized (RUNTIMES) {
			return RUNTIMES.get(L);
		}
	}

	/** require "plugin.X": constructs plugin.X.LuaLoader and calls invoke with the module name. */
	private LuaValue pluginLoader(final String moduleName) {
		if (!moduleName.startsWith("plugin.")) {
			return LuaValue.valueOf("\n\tno plugin '" + moduleName + "'");
		}
		final Class<?> loaderClass;
		try {
			loaderClass = Class.forName(moduleName + ".LuaLoader");
		} catch (ClassNotFoundException e) {
			return LuaValue.valueOf("\n\tno class '" + moduleName + ".LuaLoader'");
		}
		return new VarArgFunction() {
			@Override
			public Varargs invoke(Varargs args) {
				int before = CoronaEnvironment.listenerCount();
				JavaFunction loader;
				try {
					loader = (JavaFunction) loaderClass.getConstructor().newInstance();
				} catch (ReflectiveOperationException e) {
					throw new org.luaj.vm2.LuaError(e.toString());
				}
				Varargs result = luaState.call(loader, LuaValue.valueOf(moduleName));
				for (CoronaRuntimeListener listener : CoronaEnvironment.listenersFrom(before)) {
					listener.onLoaded(CoronaRuntime.this);
					if (started) {
						listener.onStarted(CoronaRuntime.this);
					}
				}
				return result;
			}
		};
	}

	public LuaState getLuaState() {
		return luaState;
	}

	public boolean wasDisposed() {
		return disposed;
	}

	/** Runs the script file, then tells the listeners that the runtime has started. */
	public void run(String scriptPath) {
		globals.loadfile(scriptPath).call();
		started = true;
		for (CoronaRuntimeListener listener : CoronaEnvironment.listenersFrom(0)) {
			listener.onStarted(this);
		}
	}

	void dispose() {
		disposed = true;
		synchronized (RUNTIMES) {
			RUNTIMES.remove(luaState);
		}
	}
}
