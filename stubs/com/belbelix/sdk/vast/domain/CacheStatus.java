/* Stand-in of the belbelix SDK's VAST part (not in this repository): where a media file's download stands. */
package com.belbelix.sdk.vast.domain;

import android.os.Parcel;
import android.os.Parcelable;

public class CacheStatus implements Parcelable {
	public enum Status {
		STREAMING, IS_LOADING, LOADED, FAILED
	}

	public final Status status;

	public CacheStatus(Status status) {
		this.status = status;
	}

	public static final Creator<CacheStatus> CREATOR = new Creator<CacheStatus>() {
		@Override
		public CacheStatus createFromParcel(Parcel source) {
			return new CacheStatus(Status.values()[source.readInt()]);
		}

		@Override
		public CacheStatus[] newArray(int size) {
			return new CacheStatus[size];
		}
	};

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(status.ordinal());
	}
}
