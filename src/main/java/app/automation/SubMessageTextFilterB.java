/*
 * Predicate INSTANCE over SubMessageBean items. It passes only items whose sender equals 1 and
 * whose textType is anything but 1, null included; a null sender always fails.
 */
package app.automation;

import cn.cyranex.client.model.WeworkMessageBean;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;

public final class SubMessageTextFilterB extends Lambda implements Function1 {
    public static final SubMessageTextFilterB INSTANCE = new SubMessageTextFilterB();

    public SubMessageTextFilterB() {
        super(1);
    }

    @Override // kotlin.jvm.functions.Function1
    public final Object invoke(Object item) {
        WeworkMessageBean.SubMessageBean it = (WeworkMessageBean.SubMessageBean) item;
        Integer sender = it.sender;
        return Boolean.valueOf(sender != null && sender.intValue() == 1 && !(it.textType != null && it.textType.intValue() == 1));
    }
}
