/* Plain stand-in of the SFBX AppConsent SDK (consent service, not rebuilt; no network). */
package com.sfbx.appconsentv3.ui.model;

public enum ACConsentStatus {
	ALLOWED, DISALLOWED, MIXED, PENDING, UNDEFINED
}
