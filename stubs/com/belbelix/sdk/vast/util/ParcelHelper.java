/* Stand-in of the belbelix SDK's VAST part (not in this repository): writing values that may be null to a Parcel. */
package com.belbelix.sdk.vast.util;

import android.os.Parcel;
import android.os.Parcelable;

public class ParcelHelper {
	public static void writeNullableParcelable(Parcel dest, int flags, Parcelable value) {
		dest.writeInt(value == null ? 0 : 1);
		if (value != null) {
			value.writeToParcel(dest, flags);
		}
	}

	public static <T> T readNullableParcelable(Parcel source, Parcelable.Creator<T> creator) {
		return source.readInt() == 0 ? null : creator.createFromParcel(source);
	}

	public static void writeNullableString(Parcel dest, String value) {
		dest.writeInt(value == null ? 0 : 1);
		if (value != null) {
			dest.writeString(value);
		}
	}

	public static String readNullableString(Parcel source) {
		return source.readInt() == 0 ? null : source.readString();
	}
}
