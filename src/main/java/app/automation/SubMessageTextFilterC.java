/*
 * Filter INSTANCE over SubMessageBean items. It yields true only for sender 1 with a textType
 * that is null or not 1; a null sender yields false.
 */
package app.automation;

import cn.cyranex.client.model.WeworkMessageBean;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;

public final class SubMessageTextFilterC extends Lambda implements Function1 {
    public static final SubMessageTextFilterC INSTANCE = new SubMessageTextFilterC();

    public SubMessageTextFilterC() {
        super(1);
    }

    @Override // kotlin.jvm.functions.Function1
    public final Object invoke(Object item) {
        WeworkMessageBean.SubMessageBean it = (WeworkMessageBean.SubMessageBean) item;
        Integer sender = it.sender;
        return Boolean.valueOf(sender != null && sender.intValue() == 1 && !(it.textType != null && it.textType.intValue() == 1));
    }
}
