/*
 * Each call returns RoomTitleReader.isGroupDetailPage(false). The getClass call throws a
 * NullPointerException if the instance is null.
 */
package app.automation;

import l8.Lambda;
import k8.VoidCallback;

public final class DisabledFlagSupplier extends Lambda implements VoidCallback {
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
