/*
 * Plain stand-in of the Dorlebex SDK (ad service, not rebuilt; no network): an ad panel at the top
 * or bottom of its parent, a bar with the word "Ad panel" that is taller while expanded. It is
 * ready a moment after it is configured.
 */
package com.dorlebex.sdk.api;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.dorlebex.sdk.api.interfaces.IOnPanelViewEventListener;
import com.dorlebex.sdk.api.ui_views.panel_view.HANDLE_POSITION;
import com.dorlebex.sdk.api.ui_views.panel_view.PANEL_TYPE;

import standin.PlainAd;

public class PanelView extends TextView {
	private static final int COLLAPSED_DP = 40;
	private static final int EXPANDED_DP = 200;

	private IOnPanelViewEventListener listener;
	private boolean expanded;
	private HANDLE_POSITION handlePosition = HANDLE_POSITION.START;

	public PanelView(Context context) {
		super(context);
		setText("Ad panel");
		setTextColor(Color.BLACK);
		setBackgroundColor(Color.rgb(255, 200, 40));
		setGravity(Gravity.CENTER);
	}

	public void setOnPanelViewEventListener(IOnPanelViewEventListener panelListener) {
		listener = panelListener;
	}

	public void setPanelConfiguration(PANEL_TYPE type, HANDLE_POSITION handle) {
		handlePosition = handle;
		setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, px(COLLAPSED_DP),
				type == PANEL_TYPE.TOP ? Gravity.TOP : Gravity.BOTTOM));
		PlainAd.later(new Runnable() {
			public void run() {
				if (listener != null) {
					listener.onPanelReady();
				}
			}
		});
	}

	public boolean getIsPanelViewExpanded() {
		return expanded;
	}

	public void expandPanelView() {
		resize(true);
		if (listener != null) {
			listener.onPanelViewExpanded();
		}
	}

	public void collapsePanelView() {
		resize(false);
		if (listener != null) {
			listener.onPanelViewCollapsed();
		}
	}

	private void resize(boolean expand) {
		expanded = expand;
		ViewGroup.LayoutParams params = getLayoutParams();
		if (params != null) {
			params.height = px(expand ? EXPANDED_DP : COLLAPSED_DP);
			setLayoutParams(params);
		}
	}

	private int px(int dp) {
		return Math.round(dp * getResources().getDisplayMetrics().density);
	}
}
