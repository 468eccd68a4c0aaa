/* Plain stand-in of the Dorlebex SDK (ad service, not rebuilt; no network). */
package com.dorlebex.sdk.api.ui_views.panel_view;

public enum PANEL_TYPE {
	TOP, BOTTOM
}
