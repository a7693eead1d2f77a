/*
 * Each call returns RoomTitleReader.isGroupDetailPage(true). The getClass call throws a
 * NullPointerException if the instance is null.
 */
package app.automation;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

public final class EnabledFlagSupplier extends Lambda implements Function0 {
    public static final EnabledFlagSupplier INSTANCE = new EnabledFlagSupplier();

    public EnabledFlagSupplier() {
        super(0);
    }

    @Override
    public final Object invoke() {
        RoomTitleReader.instance.getClass();
        return RoomTitleReader.isGroupDetailPage(true);
    }
}
