/*
 * Completion callback that removes its hash from GroupApi.recentHashes when it receives
 * false and holds that collection's lock while doing so. When it receives true the collection is
 * left unchanged. It returns Unit in both cases.
 */
package app.automation;

import java.util.AbstractCollection;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;

public final class UnregisterNameAction extends Lambda implements Function1 {
    public final String hash;

    public UnregisterNameAction(String hash) {
        super(1);
        this.hash = hash;
    }

    @Override
    public final Object invoke(Object obj) {
        if (!(Boolean) obj) {
            AbstractCollection abstractCollection = GroupApi.recentHashes;
            synchronized (abstractCollection) {
                abstractCollection.remove(this.hash);
            }
        }
        return Unit.INSTANCE;
    }
}
