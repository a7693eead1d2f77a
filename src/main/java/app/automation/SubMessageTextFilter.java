/*
 * Predicate over WeworkMessageBean.SubMessageBean items, shared as the singleton INSTANCE. It is
 * true only when sender is 1 and textType is not 1, so a null sender gives false while a null
 * textType still passes.
 */
package app.automation;

import cn.cyranex.client.model.WeworkMessageBean;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;

public final class SubMessageTextFilter extends Lambda implements Function1 {
    public static final SubMessageTextFilter INSTANCE = new SubMessageTextFilter();

    public SubMessageTextFilter() {
        super(1);
    }

    @Override // kotlin.jvm.functions.Function1
    public final Object invoke(Object item) {
        WeworkMessageBean.SubMessageBean it = (WeworkMessageBean.SubMessageBean) item;
        Integer sender = it.sender;
        return Boolean.valueOf(sender != null && sender.intValue() == 1 && !(it.textType != null && it.textType.intValue() == 1));
    }
}
