/* Stand-in of the belbelix SDK's VAST part (not in this repository): picks the first icon that has an image. */
package com.belbelix.sdk.vast.domain;

import android.text.TextUtils;

import java.util.List;

public class IconPicker implements Icon.Picker {
	@Override
	public Icon pick(List<Icon> icons) {
		for (Icon icon : icons) {
			if (!TextUtils.isEmpty(icon.resourceUrl)) {
				return icon;
			}
		}
		return null;
	}
}
