/*
 * Each call returns RoomTitleReader.isGroupDetailPage(true). The getClass call throws a
 * NullPointerException if the instance is null.
 */
package app.automation;

import l8.Lambda;
import k8.VoidCallback;

public final class EnabledFlagSupplier extends Lambda implements VoidCallback {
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
