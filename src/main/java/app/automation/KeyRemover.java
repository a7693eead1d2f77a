/*
 * A completion callback that removes one "scope:key" entry from ConfigSession.pendingKeys, so that
 * setting can be pushed again later.
 */
package app.automation;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

public final class KeyRemover extends Lambda implements Function0 {
    public final String key;

    public KeyRemover(String str) {
        super(0);
        this.key = str;
    }

    @Override
    public final Object invoke() {
        ConfigSession.pendingKeys.remove(key);
        return Unit.INSTANCE;
    }
}
