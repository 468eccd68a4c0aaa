/*
 * Plain stand-in of the SFBX AppConsent SDK (consent service, not rebuilt; no network): the small
 * list of consentables and extra vendors the notice asks about, each pending until answered.
 */
package com.sfbx.appconsentv3.ui.model;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class Consents {
	private final List<ACExportConsentable> consentables = Arrays.asList(
			new ACExportConsentable(1, null, ACExportConsentable.Type.PURPOSE, ACConsentStatus.PENDING),
			new ACExportConsentable(2, null, ACExportConsentable.Type.PURPOSE, ACConsentStatus.PENDING),
			new ACExportConsentable(null, "analytics", ACExportConsentable.Type.EXTRA_PURPOSE, ACConsentStatus.PENDING));
	private final Map<String, ACConsentStatus> extraVendors = new LinkedHashMap<>();

	public Consents() {
		extraVendors.put("firebase", ACConsentStatus.PENDING);
		extraVendors.put("crashlytics", ACConsentStatus.PENDING);
	}

	/** Answers every consentable and vendor: allowed or disallowed. */
	public synchronized void answerAll(boolean allow) {
		ACConsentStatus status = allow ? ACConsentStatus.ALLOWED : ACConsentStatus.DISALLOWED;
		for (ACExportConsentable consentable : consentables) {
			consentable.setStatus(status);
		}
		for (Map.Entry<String, ACConsentStatus> vendor : extraVendors.entrySet()) {
			vendor.setValue(status);
		}
	}

	public synchronized void reset() {
		for (ACExportConsentable consentable : consentables) {
			consentable.setStatus(ACConsentStatus.PENDING);
		}
		for (Map.Entry<String, ACConsentStatus> vendor : extraVendors.entrySet()) {
			vendor.setValue(ACConsentStatus.PENDING);
		}
	}

	public synchronized List<ACExportConsentable> consentables(ACConsentStatus status) {
		List<ACExportConsentable> result = new ArrayList<>();
		for (ACExportConsentable consentable : consentables) {
			if (consentable.getStatus() == status) {
				result.add(consentable);
			}
		}
		return result;
	}

	/** The extra vendors with that status, each mapped to whether it is allowed. */
	public synchronized Map<String, Boolean> extraVendors(ACConsentStatus status) {
		Map<String, Boolean> result = new LinkedHashMap<>();
		for (Map.Entry<String, ACConsentStatus> vendor : extraVendors.entrySet()) {
			if (vendor.getValue() == status) {
				result.put(vendor.getKey(), status == ACConsentStatus.ALLOWED);
			}
		}
		return result;
	}

	public synchronized boolean allAllowed() {
		return consentables(ACConsentStatus.ALLOWED).size() == consentables.size()
				&& extraVendors(ACConsentStatus.ALLOWED).size() == extraVendors.size();
	}
}
