/* Plain stand-in of the Vungle SDK (ad service, not rebuilt; no network). */
package com.vungle.publisher;

public interface VungleInitListener {
	void onSuccess();

	void onFailure(Throwable e);
}
