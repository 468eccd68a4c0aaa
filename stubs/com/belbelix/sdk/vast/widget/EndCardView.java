/* Stand-in of the belbelix SDK's VAST part (not in this repository): the "Loading" sign shown while the video prepares. */
package com.belbelix.sdk.vast.widget;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.TextView;

public class EndCardView extends TextView {
	public EndCardView(Context context) {
		super(context);
		setText("Loading");
		setTextColor(Color.WHITE);
		setBackgroundColor(Color.DKGRAY);
		setPadding(24, 12, 24, 12);
		setVisibility(View.GONE);
	}

	public void show() {
		setVisibility(View.VISIBLE);
	}

	public void hide() {
		setVisibility(View.GONE);
	}
}
