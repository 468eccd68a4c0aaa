/* Plain stand-in of the SFBX AppConsent SDK (consent service, not rebuilt; no network). */
package com.sfbx.appconsentv3.ui.model;

public class ACExportConsentable {
	public enum Type {
		PURPOSE, SPECIAL_FEATURE, EXTRA_PURPOSE
	}

	private final Integer iabId;
	private final String extraId;
	private final Type type;
	private ACConsentStatus status;

	public ACExportConsentable(Integer iabId, String extraId, Type type, ACConsentStatus status) {
		this.iabId = iabId;
		this.extraId = extraId;
		this.type = type;
		this.status = status;
	}

	public Integer getIabId() {
		return iabId;
	}

	public String getExtraId() {
		return extraId;
	}

	public Type getType() {
		return type;
	}

	public ACConsentStatus getStatus() {
		return status;
	}

	void setStatus(ACConsentStatus status) {
		this.status = status;
	}
}
