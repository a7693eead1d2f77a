/*
 * Subclass of `IAccountAccessor.Stub` that adds only the constant `b`, set to 0.
 */
package i2;

import com.google.android.gms.common.internal.IAccountAccessor;

public final class a_2 extends IAccountAccessor.Stub {

    public static final int b = 0;
}
