/*
 * Predicate over sub-messages that is true only when the sender field is exactly 1; a null sender
 * or any other value gives false. One shared instance is exposed.
 */
package app.automation;

import cn.cyranex.client.model.WeworkMessageBean;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

public final class SelfSenderFilter extends Lambda implements Function1 {
    public static final SelfSenderFilter INSTANCE = new SelfSenderFilter();

    public SelfSenderFilter() {
        super(1);
    }

    @Override
    public final Object invoke(Object obj) {
        WeworkMessageBean.SubMessageBean subMessageBean = (WeworkMessageBean.SubMessageBean) obj;
        Intrinsics.checkNotNullParameter(subMessageBean, "it");
        Integer sender = subMessageBean.sender;
        return Boolean.valueOf(sender != null && sender.intValue() == 1);
    }
}
