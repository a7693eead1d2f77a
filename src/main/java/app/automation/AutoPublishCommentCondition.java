/*
 * Decides whether a comment is published automatically. A forced flag from CacheUtils returns true
 * outright. Otherwise the constructor flag, the autoPublishComment preference (read with true as
 * its default) and CacheUtils.canPublishComment must all hold.
 */
package app.automation;

import cache.CacheUtils;
import util.Prefs;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

public final class AutoPublishCommentCondition extends Lambda implements Function0 {
    public final boolean enabled;

    public AutoPublishCommentCondition(boolean enabled) {
        super(0);
        this.enabled = enabled;
    }

    @Override // kotlin.jvm.functions.Function0
    public final Object invoke() {
        boolean result = false;
        if (CacheUtils.isAutoPublishForced()) {
            return Boolean.TRUE;
        }
        if (this.enabled && Prefs.getInstance().getBoolean("autoPublishComment", true) && CacheUtils.canPublishComment()) {
            result = true;
        }
        return Boolean.valueOf(result);
    }
}
