package i2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.os.Parcel;

import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

// Issue 9 job 5: the i2 Play-services parts on the stand-ins in stubs/.
@RunWith(RobolectricTestRunner.class)
public class PlayServicesPartsTest {

    private static g2.a_2.e_2 client(final boolean requires, final int minVersion) {
        return new g2.a_2.e_2() {
            public boolean d() {
                return requires;
            }

            public int f() {
                return minVersion;
            }
        };
    }

    @Test
    public void availabilityIsCachedPerMinVersion() {
        Context context = RuntimeEnvironment.getApplication();
        PackageInfo gms = new PackageInfo();
        gms.packageName = "com.google.android.gms";
        gms.versionCode = 100;
        shadowOf(context.getPackageManager()).installPackage(gms);
        a0_2 cache = new a0_2();
        assertEquals(2, cache.a(context, client(true, 200)));
        assertEquals(0, cache.a(context, client(true, 50)));
        assertEquals(0, cache.a(context, client(false, 500)));
        shadowOf(context.getPackageManager()).removePackage("com.google.android.gms");
        // 10 is below the cached 50 that resolved to 0, so it is 0 without asking again
        assertEquals(0, cache.a(context, client(true, 10)));
        assertEquals(2, cache.a(context, client(true, 200)));
        assertEquals(1, cache.a(context, client(true, 300)));
    }

    @Test
    public void methodInvocationReadFromSafeParcel() {
        Parcel p = Parcel.obtain();
        p.writeInt(0xFFFF0000 | 0x4F45);
        int sizeAt = p.dataPosition();
        p.writeInt(0);
        int start = p.dataPosition();
        p.writeInt((4 << 16) | 1);
        p.writeInt(7);
        p.writeInt((8 << 16) | 5);
        p.writeLong(123456789012L);
        p.writeInt(0xFFFF0000 | 6);
        int strSizeAt = p.dataPosition();
        p.writeInt(0);
        int strStart = p.dataPosition();
        p.writeString("call");
        int strEnd = p.dataPosition();
        p.writeInt((4 << 16) | 12);
        p.writeInt(99);
        int end = p.dataPosition();
        p.setDataPosition(strSizeAt);
        p.writeInt(strEnd - strStart);
        p.setDataPosition(sizeAt);
        p.writeInt(end - start);
        p.setDataPosition(0);

        l_2 m = (l_2) new b0_2().createFromParcel(p);
        p.recycle();
        assertEquals(7, m.a);
        assertEquals(123456789012L, m.e);
        assertEquals("call", m.f);
        assertNull(m.g);
        assertEquals(-1, m.i);
        assertEquals(3, new b0_2().newArray(3).length);
    }

    @Test
    public void accountReadBackThroughBinder() throws Exception {
        i_2.a_2 remote = new i_2.a_2() {
            @Override
            public Account e() {
                return new Account("bob@example.org", "com.example");
            }
        };
        Account account = new b1_2(remote).e();
        assertEquals("bob@example.org", account.name);
        assertEquals("com.example", account.type);
    }
}
