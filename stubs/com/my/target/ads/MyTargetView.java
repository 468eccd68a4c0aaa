/*
 * Plain stand-in of the myTarget SDK (ad service, not rebuilt; no network): a banner showing the
 * word "Ad" for a slot. It loads a moment later for a slot id above 0 (else no ad); a click is
 * reported.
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
	private boolean started;

	public MyTargetView(Context context) {
		super(context);
		PlainAd.styleBanner(this);
		setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (listener != null) {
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
				if (slotId > 0) {
					listener.onLoad(MyTargetView.this);
				} else {
					listener.onNoAd("No ad for slot " + slotId, MyTargetView.this);
				}
			}
		});
	}

	/** Starts showing the loaded banner. */
	public void start() {
		started = true;
	}

	public void pause() {
	}

	public void resume() {
	}

	public void destroy() {
		listener = null;
		started = false;
	}
}
