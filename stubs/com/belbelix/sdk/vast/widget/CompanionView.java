/*
 * Stand-in of the belbelix SDK's VAST part (not in this repository): the companion ad, a plain
 * box of the companion's size with the words "Companion ad" (its image is not fetched), hidden
 * until shown; a tap on it opens its click-through.
 */
package com.belbelix.sdk.vast.widget;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import com.belbelix.sdk.vast.domain.CompanionModel;
import com.belbelix.sdk.vast.domain.VastModel;

public class CompanionView extends TextView {
	public interface CompanionListener {
		void onCompanionClicked(String url);
	}

	private CompanionModel companion;

	public CompanionView(Context context) {
		super(context);
		setText("Companion ad");
		setTextColor(Color.WHITE);
		setBackgroundColor(Color.rgb(120, 60, 180));
		setGravity(Gravity.CENTER);
		setVisibility(View.GONE);
	}

	public void bind(VastModel vastModel, final CompanionListener listener) {
		companion = vastModel.companionAdModel;
		if (companion == null) {
			return;
		}
		float density = getResources().getDisplayMetrics().density;
		setMinimumWidth(Math.round(companion.width * density));
		setMinimumHeight(Math.round(companion.height * density));
		setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (companion.clickThroughUrl != null) {
					listener.onCompanionClicked(companion.clickThroughUrl);
				}
			}
		});
	}

	/** Shows the companion, where the ad has one. */
	public void show() {
		if (companion != null) {
			setVisibility(View.VISIBLE);
		}
	}
}
