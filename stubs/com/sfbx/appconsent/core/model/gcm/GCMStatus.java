/* Plain stand-in of the SFBX AppConsent SDK (consent service, not rebuilt; no network). */
package com.sfbx.appconsent.core.model.gcm;

public class GCMStatus {
	private final boolean analyticsStorage;
	private final boolean adStorage;
	private final boolean adUserData;
	private final boolean adPersonalization;

	public GCMStatus(boolean analyticsStorage, boolean adStorage, boolean adUserData, boolean adPersonalization) {
		this.analyticsStorage = analyticsStorage;
		this.adStorage = adStorage;
		this.adUserData = adUserData;
		this.adPersonalization = adPersonalization;
	}

	public boolean isAnalyticsStorageGranted() {
		return analyticsStorage;
	}

	public boolean isAdStorageGranted() {
		return adStorage;
	}

	public boolean isAdUserDataGranted() {
		return adUserData;
	}

	public boolean isAdPersonalizationGranted() {
		return adPersonalization;
	}

	@Override
	public String toString() {
		return "GCMStatus(analyticsStorage=" + analyticsStorage + ", adStorage=" + adStorage + ", adUserData="
				+ adUserData + ", adPersonalization=" + adPersonalization + ")";
	}
}
