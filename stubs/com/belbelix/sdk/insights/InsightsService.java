/*
 * Plain stand-in of the belbelix insights service (a server, not rebuilt; no network): it keeps
 * the reports it is sent.
 */
package com.belbelix.sdk.insights;

import com.belbelix.sdk.logger.Logger;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

public final class InsightsService {
	private static final List<JSONObject> reports = new ArrayList<>();

	private InsightsService() {
	}

	public static synchronized void send(JSONObject report) {
		Logger.internal("Insights | send " + report);
		reports.add(report);
	}

	public static synchronized List<JSONObject> getReports() {
		return new ArrayList<>(reports);
	}
}
