/*
 * Stand-in for the Corona runtime's activity (host program). It shows an overlay FrameLayout over
 * its content, runs the Lua script named by the "script" extra (examples/main.lua by default),
 * tells the runtime listeners of pause, resume and finish, and hands activity results to the
 * handlers registered for their request codes.
 */
package com.ansca.corona;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import java.util.HashMap;
import java.util.Map;

public class CoronaActivity extends Activity {
	public interface OnActivityResultHandler {
		void onHandleActivityResult(CoronaActivity activity, int requestCode, int resultCode, Intent data);
	}

	private final Map<Integer, OnActivityResultHandler> resultHandlers = new HashMap<>();
	private int nextRequestCode = 1;
	private FrameLayout overlayView;
	private CoronaRuntime runtime;
	private boolean suspended;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		FrameLayout content = new FrameLayout(this);
		overlayView = new FrameLayout(this);
		content.addView(overlayView, new FrameLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		setContentView(content);

		CoronaEnvironment.setCoronaActivity(this);
		runtime = new CoronaRuntime();
		// In this stub the script path comes from the intent's "script" extra, falling back to
		// examples/main.lua; Corona's own activity instead runs the main.lua bundled with the app.
		String script = getIntent().getStringExtra("script");
		runtime.run(script != null ? script : "examples/main.lua");
	}

	public CoronaRuntime getRuntime() {
		return runtime;
	}

	public CoronaRuntimeTaskDispatcher getRuntimeTaskDispatcher() {
		return new CoronaRuntimeTaskDispatcher(runtime);
	}

	public FrameLayout getOverlayView() {
		return overlayView;
	}

	public int registerActivityResultHandler(OnActivityResultHandler handler) {
		int requestCode = nextRequestCode++;
		resultHandlers.put(requestCode, handler);
		return requestCode;
	}

	public void unregisterActivityResultHandler(OnActivityResultHandler handler) {
		resultHandlers.values().remove(handler);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		OnActivityResultHandler handler = resultHandlers.get(requestCode);
		if (handler != null) {
			handler.onHandleActivityResult(this, requestCode, resultCode, data);
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		suspended = true;
		for (CoronaRuntimeListener listener : CoronaEnvironment.listenersFrom(0)) {
			listener.onSuspended(runtime);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (suspended) {
			suspended = false;
			for (CoronaRuntimeListener listener : CoronaEnvironment.listenersFrom(0)) {
				listener.onResumed(runtime);
			}
		}
	}

	@Override
	protected void onDestroy() {
		for (CoronaRuntimeListener listener : CoronaEnvironment.listenersFrom(0)) {
			listener.onExiting(runtime);
		}
		runtime.dispose();
		CoronaEnvironment.setCoronaActivity(null);
		super.onDestroy();
	}
}
