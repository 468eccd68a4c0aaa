/* Stand-in of the belbelix SDK (not in this repository): makes a banner's creative, a blue bar of the banner's size with its text. */
package com.belbelix.sdk.banner;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.belbelix.sdk.mediation.BannerSize;

public class BannerAdFactory {
	public TextView createCreative(Context context, BannerSize size, String text) {
		float density = context.getResources().getDisplayMetrics().density;
		TextView creative = new TextView(context);
		creative.setText(text);
		creative.setTextColor(Color.WHITE);
		creative.setBackgroundColor(Color.rgb(30, 90, 200));
		creative.setGravity(Gravity.CENTER);
		creative.setLayoutParams(new FrameLayout.LayoutParams(Math.round(size.width * density),
				Math.round(size.height * density), Gravity.CENTER));
		return creative;
	}
}
