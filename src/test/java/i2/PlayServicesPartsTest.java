/*
 * Robolectric tests of three i2 classes against the Play-services types they use. a0_2 answers
 * availability per minimum APK version and caches the result. b0_2 is a Parcelable creator that
 * reads a MethodInvocation from a SafeParcel-encoded Parcel. b1_2 reads an Account from an
 * IAccountAccessor binder. Each test builds its inputs by hand and checks the values that come
 * back.
 */
package i2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.os.Parcel;

import com.google.android.gms.common.GoogleApiAvailabilityLight;
import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.internal.IAccountAccessor;
import com.google.android.gms.common.internal.MethodInvocation;
import com.google.android.gms.common.internal.safeparcel.SafeParcelReader;

import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

// The i2 Play-services parts, on the stand-ins in stubs/.
@RunWith(RobolectricTestRunner.class)
public class PlayServicesPartsTest {

    /**
     * Anonymous Api.Client with fixed answers for whether Play services is required and for the
     * minimum APK version.
     */
    private static Api.Client client(final boolean requires, final int minVersion) {
        return new Api.Client() {
            public boolean requiresGooglePlayServices() {
                return requires;
            }

            public int getMinApkVersion() {
                return minVersion;
            }
        };
    }

    @Test
    public void availabilityIsCachedPerMinVersion() {
        Context context = RuntimeEnvironment.getApplication();
        PackageInfo gms = new PackageInfo();
        gms.packageName = GoogleApiAvailabilityLight.GOOGLE_PLAY_SERVICES_PACKAGE;
        // The installed package reports version 100, the value each minimum below is compared
        // against.
        gms.versionCode = 100;
        shadowOf(context.getPackageManager()).installPackage(gms);
        a0_2 cache = new a0_2();
        // Results follow the ConnectionResult codes. A minimum of 200, above 100, gives 2 (update
        // required), 50 gives 0 (success), and a client not requiring the services gives 0
        // whatever its minimum.
        assertEquals(2, cache.a(context, client(true, 200)));
        assertEquals(0, cache.a(context, client(true, 50)));
        assertEquals(0, cache.a(context, client(false, 500)));
        shadowOf(context.getPackageManager()).removePackage(GoogleApiAvailabilityLight.GOOGLE_PLAY_SERVICES_PACKAGE);
        // 10 is below the cached 50 that resolved to 0, so it is 0 without asking again
        assertEquals(0, cache.a(context, client(true, 10)));
        // After removal, 200 still gives the cached 2. 300 was never asked before, so it is
        // checked fresh and gives 1 (service missing).
        assertEquals(2, cache.a(context, client(true, 200)));
        assertEquals(1, cache.a(context, client(true, 300)));
    }

    @Test
    public void methodInvocationReadFromSafeParcel() {
        Parcel parcel = Parcel.obtain();
        // An object header with 0xFFFF in its top half means the length follows in the next int.
        // That int is written as 0 here and patched once the end is known.
        parcel.writeInt(0xFFFF0000 | SafeParcelReader.OBJECT_HEADER);
        int sizeAt = parcel.dataPosition();
        parcel.writeInt(0);
        int start = parcel.dataPosition();
        // Each field header is (size << 16) | id: field 1 is a 4-byte int and field 5 an 8-byte
        // long.
        parcel.writeInt((4 << 16) | 1);
        parcel.writeInt(7);
        parcel.writeInt((8 << 16) | 5);
        parcel.writeLong(123456789012L);
        // Field 6, the string, uses the extended length form too, since the size of writeString's
        // output is known only after writing.
        parcel.writeInt(0xFFFF0000 | 6);
        int strSizeAt = parcel.dataPosition();
        parcel.writeInt(0);
        int strStart = parcel.dataPosition();
        parcel.writeString("call");
        int strEnd = parcel.dataPosition();
        // Field 12 with 99 appears in none of the asserted members, so the reader must step past
        // it.
        parcel.writeInt((4 << 16) | 12);
        parcel.writeInt(99);
        int end = parcel.dataPosition();
        // Back-patches both lengths, each measured from just after its size int, then rewinds to
        // the start for reading.
        parcel.setDataPosition(strSizeAt);
        parcel.writeInt(strEnd - strStart);
        parcel.setDataPosition(sizeAt);
        parcel.writeInt(end - start);
        parcel.setDataPosition(0);

        MethodInvocation invocation = (MethodInvocation) new b0_2().createFromParcel(parcel);
        parcel.recycle();
        assertEquals(7, invocation.methodKey);
        assertEquals(123456789012L, invocation.endTimeMillis);
        assertEquals("call", invocation.callingModuleId);
        // Fields that were never written keep their defaults: null for the entry point and -1 for
        // latency.
        assertNull(invocation.callingEntryPoint);
        assertEquals(-1, invocation.latencyMillis);
        assertEquals(3, new b0_2().newArray(3).length);
    }

    @Test
    public void accountReadBackThroughBinder() throws Exception {
        IAccountAccessor.Stub remote = new IAccountAccessor.Stub() {
            @Override
            public Account getAccount() {
                return new Account("bob@example.org", "com.example");
            }
        };
        // b1_2 is handed the Stub itself, and the name and type must come back unchanged.
        Account account = new b1_2(remote).getAccount();
        assertEquals("bob@example.org", account.name);
        assertEquals("com.example", account.type);
    }
}
