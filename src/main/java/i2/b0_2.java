/*
 * Builds a `MethodInvocation` from a parcel by reading tagged fields up to position `end`. Each
 * field is matched by its id from 1 to 9, so fields may come in any order. Unknown ids go to the
 * default branch. Fields that never appear keep their defaults: zeros, null strings, and -1 for
 * the ninth. The values are passed to the `MethodInvocation` constructor in id order.
 */
package i2;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.internal.MethodInvocation;
import com.google.android.gms.common.internal.safeparcel.SafeParcelReader;

public final class b0_2 implements Parcelable.Creator {
    @Override // android.os.Parcelable.Creator
    public final Object createFromParcel(Parcel parcel) {
        int end = SafeParcelReader.validateObjectHeader(parcel);
        int firstInt = 0;
        int secondInt = 0;
        int thirdInt = 0;
        long firstLong = 0;
        long secondLong = 0;
        String firstString = null;
        String secondString = null;
        int fourthInt = 0;
        // Unlike the other fields, id 9 defaults to -1 rather than 0 when it is absent.
        int fifthInt = -1;
        while (parcel.dataPosition() < end) {
            int header = parcel.readInt();
            // the low 16 bits of the header hold the field id
            switch ((char) header) {
                case 1:
                    firstInt = SafeParcelReader.readInt(parcel, header);
                    continue;
                case 2:
                    secondInt = SafeParcelReader.readInt(parcel, header);
                    continue;
                case 3:
                    thirdInt = SafeParcelReader.readInt(parcel, header);
                    continue;
                case 4:
                    firstLong = SafeParcelReader.readLong(parcel, header);
                    continue;
                case 5:
                    secondLong = SafeParcelReader.readLong(parcel, header);
                    continue;
                case 6:
                    firstString = SafeParcelReader.createString(parcel, header);
                    continue;
                case 7:
                    secondString = SafeParcelReader.createString(parcel, header);
                    continue;
                case '\b':
                    fourthInt = SafeParcelReader.readInt(parcel, header);
                    continue;
                case '\t':
                    fifthInt = SafeParcelReader.readInt(parcel, header);
                    continue;
                default:
                    // Any id without a case goes here, so unknown fields do not stop the loop.
                    SafeParcelReader.skipUnknownField(parcel, header);
                    continue;
            }
        }
        // Runs once the loop ends, with the same `end` that bounded it.
        SafeParcelReader.ensureAtEnd(parcel, end);
        return new MethodInvocation(firstInt, secondInt, thirdInt, firstLong, secondLong, firstString, secondString, fourthInt, fifthInt);
    }

    @Override // android.os.Parcelable.Creator
    public final Object[] newArray(int size) {
        // Returns an array of the given size whose slots are all null.
        return new MethodInvocation[size];
    }
}
