/* Stand-in of the belbelix SDK's VAST part (not in this repository): the icon a VastModel shows. */
package com.belbelix.sdk.vast.domain;

import android.os.Parcel;
import android.os.Parcelable;

import com.belbelix.sdk.vast.util.ParcelHelper;

import java.util.ArrayList;
import java.util.List;

public class IconModel implements Parcelable {
	public final String resourceUrl;
	public final String clickThroughUrl;
	public final List<String> viewTrackingUrls;
	public final List<String> clickTrackingUrls;

	public IconModel(Icon icon) {
		this(icon.resourceUrl, icon.clickThroughUrl, icon.viewTrackingUrls, icon.clickTrackingUrls);
	}

	private IconModel(String resourceUrl, String clickThroughUrl, List<String> viewTrackingUrls,
			List<String> clickTrackingUrls) {
		this.resourceUrl = resourceUrl;
		this.clickThroughUrl = clickThroughUrl;
		this.viewTrackingUrls = viewTrackingUrls;
		this.clickTrackingUrls = clickTrackingUrls;
	}

	public static final Creator<IconModel> CREATOR = new Creator<IconModel>() {
		@Override
		public IconModel createFromParcel(Parcel source) {
			String resourceUrl = ParcelHelper.readNullableString(source);
			String clickThroughUrl = ParcelHelper.readNullableString(source);
			List<String> views = new ArrayList<>();
			source.readStringList(views);
			List<String> clicks = new ArrayList<>();
			source.readStringList(clicks);
			return new IconModel(resourceUrl, clickThroughUrl, views, clicks);
		}

		@Override
		public IconModel[] newArray(int size) {
			return new IconModel[size];
		}
	};

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		ParcelHelper.writeNullableString(dest, resourceUrl);
		ParcelHelper.writeNullableString(dest, clickThroughUrl);
		dest.writeStringList(viewTrackingUrls);
		dest.writeStringList(clickTrackingUrls);
	}
}
