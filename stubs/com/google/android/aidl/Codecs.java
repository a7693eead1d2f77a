/*
 * Stand-in for Google Play services' AIDL Codecs: createParcelable(parcel, creator) reads a
 * presence int and then the Parcelable, or returns null when the int is 0.
 */
package com.google.android.aidl;

import android.os.Parcel;
import android.os.Parcelable;

public final class Codecs {
    public static <T extends Parcelable> T createParcelable(Parcel parcel, Parcelable.Creator<T> creator) {
        return parcel.readInt() == 0 ? null : creator.createFromParcel(parcel);
    }
}
