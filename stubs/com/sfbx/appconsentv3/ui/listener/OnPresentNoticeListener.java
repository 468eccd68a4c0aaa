/* Plain stand-in of the SFBX AppConsent SDK (consent service, not rebuilt; no network). */
package com.sfbx.appconsentv3.ui.listener;

public interface OnPresentNoticeListener {
	void presentConsentGiven();

	void presentConsentError(Throwable error);
}
