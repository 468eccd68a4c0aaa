/*
 * Stand-in of the belbelix SDK (not in this repository): one collection of insights. On a
 * background thread it reads what the six device readers report, hands the report to the
 * insights service, and then, on the main thread, tells the listener that the job is done.
 */
package com.belbelix.sdk.insights;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.inputmethod.InputMethodInfo;
import android.view.inputmethod.InputMethodManager;

import com.belbelix.sdk.device.AirplaneStateCompat;
import com.belbelix.sdk.device.AvailableSpaceCompat;
import com.belbelix.sdk.device.DeveloperOptionsCompat;
import com.belbelix.sdk.device.InputMethodCompat;
import com.belbelix.sdk.device.LocationAccuracyCompat;
import com.belbelix.sdk.device.LockScreenStateCompat;
import com.belbelix.sdk.logger.Logger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Insights {
	public interface CompletionListener {
		void onCompleted(int jobId);
	}

	private static final Insights INSTANCE = new Insights();

	public static Insights instance() {
		return INSTANCE;
	}

	public void execute(final Context context, final int jobId, final CompletionListener listener) {
		final Context app = context.getApplicationContext();
		new Thread(new Runnable() {
			public void run() {
				try {
					InsightsService.send(collect(app));
				} catch (JSONException | RuntimeException e) {
					Logger.warn("Insights | failed: " + e);
				}
				new Handler(Looper.getMainLooper()).post(new Runnable() {
					public void run() {
						listener.onCompleted(jobId);
					}
				});
			}
		}).start();
	}

	/** What the device readers report. */
	public static JSONObject collect(Context context) throws JSONException {
		JSONObject report = new JSONObject();
		report.put("airplaneMode", AirplaneStateCompat.isEnabled(context));
		report.put("availableBytes", AvailableSpaceCompat.getBytes(context, context.getFilesDir().getAbsolutePath()));
		report.put("developerOptions", DeveloperOptionsCompat.isDeveloperOptionsEnabled(context));
		report.put("locationAccuracy", LocationAccuracyCompat.getAccuracy(context));
		report.put("lockScreen", LockScreenStateCompat.isEnabled(context));
		JSONArray inputMethods = new JSONArray();
		InputMethodManager manager = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
		for (InputMethodInfo info : manager.getEnabledInputMethodList()) {
			for (JSONObject subtype : InputMethodCompat.getInputMethods(info, manager)) {
				inputMethods.put(subtype.put("id", info.getId()));
			}
		}
		report.put("inputMethods", inputMethods);
		return report;
	}
}
