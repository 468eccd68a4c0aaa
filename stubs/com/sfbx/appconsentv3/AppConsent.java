/*
 * Plain stand-in of the SFBX AppConsent SDK (consent service, not rebuilt; no network). It keeps
 * the consent state: the notice is shown when forced or while no consent was given, and the user
 * of this stand-in accepts it at once (the answer comes a moment later), which gives consent for
 * every consentable and vendor; clearConsent forgets it. Every user is taken as subject to the
 * GDPR, and the notice never changes on the server.
 */
package com.sfbx.appconsentv3;

import android.os.Handler;
import android.os.Looper;

import com.sfbx.appconsent.core.model.gcm.GCMStatus;
import com.sfbx.appconsentv3.ui.listener.OnPresentNoticeListener;
import com.sfbx.appconsentv3.ui.model.ACConsentStatus;
import com.sfbx.appconsentv3.ui.model.ACExportConsentable;
import com.sfbx.appconsentv3.ui.model.Consents;

import java.util.List;
import java.util.Map;
import java.util.UUID;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

public class AppConsent {
	private final Consents consents = new Consents();
	private final String userId = UUID.randomUUID().toString();
	private OnPresentNoticeListener presentNoticeListener;
	private boolean consentGiven;

	private static void later(Runnable runnable) {
		new Handler(Looper.getMainLooper()).post(runnable);
	}

	public void setOnPresentNoticeListener(OnPresentNoticeListener listener) {
		presentNoticeListener = listener;
	}

	/** Shows the notice when forced or while no consent was given; true when it was shown. */
	public Boolean tryToDisplayNotice(boolean force) {
		if (!force && consentGiven) {
			return false;
		}
		later(new Runnable() {
			public void run() {
				synchronized (AppConsent.this) {
					consents.answerAll(true);
					consentGiven = true;
				}
				if (presentNoticeListener != null) {
					presentNoticeListener.presentConsentGiven();
				}
			}
		});
		return true;
	}

	public void checkForUpdate(final Function1<Boolean, Unit> onResult, Function1<Throwable, Unit> onError) {
		later(new Runnable() {
			public void run() {
				onResult.invoke(false);
			}
		});
	}

	public synchronized void clearConsent() {
		consents.reset();
		consentGiven = false;
	}

	public synchronized boolean consentGiven() {
		return consentGiven;
	}

	public Boolean isAllConsentablesAllowed() {
		return consents.allAllowed();
	}

	public boolean isSubjectToGDPR() {
		return true;
	}

	public List<ACExportConsentable> getAllConsentables(ACConsentStatus status) {
		return consents.consentables(status);
	}

	public Map<String, Boolean> getAllExtraVendors(ACConsentStatus status) {
		return consents.extraVendors(status);
	}

	public GCMStatus getGCMConsentStatus() {
		boolean granted = consents.allAllowed();
		return new GCMStatus(granted, granted, granted, granted);
	}

	public String getUserId() {
		return userId;
	}

	public boolean isLimitedTrackingEnabled() {
		return false;
	}
}
