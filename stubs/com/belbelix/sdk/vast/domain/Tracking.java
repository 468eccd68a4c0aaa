/*
 * Stand-in of the belbelix SDK's VAST part (not in this repository): a tracking URL to call on an
 * event. The event codes are VastModel's: 1 start (broadcast), 2 creative view, 3 impression,
 * 4 icon view, 5 icon click, 6 companion tracking, 19 companion view, 20 an extension.
 */
package com.belbelix.sdk.vast.domain;

import android.os.Parcel;
import android.os.Parcelable;

import com.belbelix.sdk.vast.util.ParcelHelper;

public class Tracking implements Parcelable {
	public static final int EXTENSION = 20;

	public final int event;
	public final String url;
	public final String name;
	public final boolean broadcast;

	public Tracking(int event, String url, String name, boolean broadcast) {
		this.event = event;
		this.url = url;
		this.name = name;
		this.broadcast = broadcast;
	}

	/** An extension's text as a tracking URL, named by the extension's type. */
	public static Tracking fromExtension(Extension extension) {
		return new Tracking(EXTENSION, extension.value, extension.type, false);
	}

	public static final Creator<Tracking> CREATOR = new Creator<Tracking>() {
		@Override
		public Tracking createFromParcel(Parcel source) {
			return new Tracking(source.readInt(), source.readString(), ParcelHelper.readNullableString(source),
					source.readInt() == 1);
		}

		@Override
		public Tracking[] newArray(int size) {
			return new Tracking[size];
		}
	};

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(event);
		dest.writeString(url);
		ParcelHelper.writeNullableString(dest, name);
		dest.writeInt(broadcast ? 1 : 0);
	}
}
