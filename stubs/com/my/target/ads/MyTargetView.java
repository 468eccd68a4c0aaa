/*
 * Plain stand-in of the myTarget SDK (ad service, not rebuilt; no network): a banner for a slot.
 * It loads a moment later for a slot id above 0 (else no ad), shows the word "Ad" once started
 * after a load, and nothing before that or after destroy; a click on a started banner is reported.
 */
package com.my.target.ads;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import standin.PlainAd;

public class MyTargetView extends TextView {
	public interface MyTargetViewListener {
		void onLoad(MyTargetView view);

		void onNoAd(String reason, MyTargetView view);

		void onClick(MyTargetView view);
	}

	private int slotId;
	private MyTargetViewListener listener;
	private boolean loaded;
	private boolean started;

	public MyTargetView(Context context) {
		super(context);
		setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (listener != null && started) {
					listener.onClick(MyTargetView.this);
				}
			}
		});
	}

	public void init(int slot) {
		slotId = slot;
	}

	public void setListener(MyTargetViewListener myTargetViewListener) {
		listener = myTargetViewListener;
	}

	public void load() {
		PlainAd.later(new Runnable() {
			public void run() {
				if (listener == null) {
					return;
				}
				loaded = slotId > 0;
				if (loaded) {
					listener.onLoad(MyTargetView.this);
				} else {
					listener.onNoAd("No ad for slot " + slotId, MyTargetView.this);
				}
			}
		});
	}

	/** Starts showing the loaded banner. */
	public void start() {
		if (loaded && !started) {
			started = true;
			PlainAd.styleBanner(this);
		}
	}

	public void pause() {
	}

	public void resume() {
	}

	public void destroy() {
		listener = null;
		loaded = false;
		started = false;
		setText(null);
		setBackground(null);
		setMinimumWidth(0);
		setMinimumHeight(0);
	}
}
