/*
 * Stand-in for Google Play services' parcel helper (shortened name t2.c): a(parcel, creator)
 * reads a presence int and then the Parcelable, or returns null when the int is 0.
 */
package t2;

import android.os.Parcel;
import android.os.Parcelable;

public final class c {
    public static <T extends Parcelable> T a(Parcel parcel, Parcelable.Creator<T> creator) {
        return parcel.readInt() == 0 ? null : creator.createFromParcel(parcel);
    }
}
