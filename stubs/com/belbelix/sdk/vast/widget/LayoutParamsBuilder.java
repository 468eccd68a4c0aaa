/* Stand-in of the belbelix SDK's VAST part (not in this repository): builds RelativeLayout parameters. */
package com.belbelix.sdk.vast.widget;

import android.view.ViewGroup;
import android.widget.RelativeLayout;

import java.util.ArrayList;
import java.util.List;

public class LayoutParamsBuilder {
	private int width = ViewGroup.LayoutParams.WRAP_CONTENT;
	private int height = ViewGroup.LayoutParams.WRAP_CONTENT;
	private final List<int[]> rules = new ArrayList<>();

	public LayoutParamsBuilder width(int width) {
		this.width = width;
		return this;
	}

	public LayoutParamsBuilder height(int height) {
		this.height = height;
		return this;
	}

	public LayoutParamsBuilder rule(int verb) {
		rules.add(new int[] {verb, RelativeLayout.TRUE});
		return this;
	}

	public LayoutParamsBuilder rule(int verb, int subject) {
		rules.add(new int[] {verb, subject});
		return this;
	}

	public RelativeLayout.LayoutParams build() {
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(width, height);
		for (int[] rule : rules) {
			params.addRule(rule[0], rule[1]);
		}
		return params;
	}
}
