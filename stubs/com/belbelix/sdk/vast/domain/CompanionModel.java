/* Stand-in of the belbelix SDK's VAST part (not in this repository): the companion ad a VastModel shows. */
package com.belbelix.sdk.vast.domain;

import android.os.Parcel;
import android.os.Parcelable;

import com.belbelix.sdk.vast.util.ParcelHelper;

import java.util.ArrayList;
import java.util.List;

public class CompanionModel implements Parcelable {
	public final int width;
	public final int height;
	public final String resourceUrl;
	public final String clickThroughUrl;
	public final List<String> clickTrackingUrls;
	public final List<String> creativeViewTrackingUrls;
	public final List<String> trackingUrls;

	public CompanionModel(Companion companion) {
		this(companion.width, companion.height, companion.resourceUrl, companion.clickThroughUrl,
				companion.clickTrackingUrls, companion.creativeViewTrackingUrls, companion.trackingUrls);
	}

	private CompanionModel(int width, int height, String resourceUrl, String clickThroughUrl,
			List<String> clickTrackingUrls, List<String> creativeViewTrackingUrls, List<String> trackingUrls) {
		this.width = width;
		this.height = height;
		this.resourceUrl = resourceUrl;
		this.clickThroughUrl = clickThroughUrl;
		this.clickTrackingUrls = clickTrackingUrls;
		this.creativeViewTrackingUrls = creativeViewTrackingUrls;
		this.trackingUrls = trackingUrls;
	}

	public static final Creator<CompanionModel> CREATOR = new Creator<CompanionModel>() {
		@Override
		public CompanionModel createFromParcel(Parcel source) {
			return new CompanionModel(source.readInt(), source.readInt(), ParcelHelper.readNullableString(source),
					ParcelHelper.readNullableString(source), readList(source), readList(source), readList(source));
		}

		@Override
		public CompanionModel[] newArray(int size) {
			return new CompanionModel[size];
		}
	};

	private static List<String> readList(Parcel source) {
		List<String> list = new ArrayList<>();
		source.readStringList(list);
		return list;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(width);
		dest.writeInt(height);
		ParcelHelper.writeNullableString(dest, resourceUrl);
		ParcelHelper.writeNullableString(dest, clickThroughUrl);
		dest.writeStringList(clickTrackingUrls);
		dest.writeStringList(creativeViewTrackingUrls);
		dest.writeStringList(trackingUrls);
	}
}
