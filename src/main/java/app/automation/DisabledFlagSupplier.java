/*
 * Each call returns RoomTitleReader.isGroupDetailPage(false). The getClass call throws a
 * NullPointerException if the instance is null.
 */
package app.automation;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

public final class DisabledFlagSupplier extends Lambda implements Function0 {
    public static final DisabledFlagSupplier INSTANCE = new DisabledFlagSupplier();

    public DisabledFlagSupplier() {
        super(0);
    }

    @Override
    public final Object invoke() {
        RoomTitleReader.instance.getClass();
        return RoomTitleReader.isGroupDetailPage(false);
    }
}
