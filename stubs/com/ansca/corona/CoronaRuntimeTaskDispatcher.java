/*
 * Stand-in for the Corona runtime (host program). The Lua side of this host is the main thread:
 * a task sent from any thread runs there, on the runtime that owns the Lua state.
 */
package com.ansca.corona;

import android.os.Handler;
import android.os.Looper;

import com.naef.jnlua.LuaState;

public class CoronaRuntimeTaskDispatcher {
	private final CoronaRuntime runtime;

	public CoronaRuntimeTaskDispatcher(LuaState L) {
		this(CoronaRuntime.of(L));
	}

	public CoronaRuntimeTaskDispatcher(CoronaRuntime runtime) {
		this.runtime = runtime;
	}

	public boolean isRuntimeAvailable() {
		return runtime != null && !runtime.wasDisposed();
	}

	public void send(final CoronaRuntimeTask task) {
		if (!isRuntimeAvailable()) {
			return;
		}
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				if (isRuntimeAvailable()) {
					task.executeUsing(runtime);
				}
			}
		});
	}
}
