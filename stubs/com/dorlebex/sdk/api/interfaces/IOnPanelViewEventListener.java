/* Plain stand-in of the Dorlebex SDK (ad service, not rebuilt; no network). */
package com.dorlebex.sdk.api.interfaces;

public interface IOnPanelViewEventListener {
	void onPanelViewCollapsed();

	void onPanelViewExpanded();

	void onPanelReady();
}
