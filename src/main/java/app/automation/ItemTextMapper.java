/*
 * Single-instance function object that returns an item's text after checkNotNullExpressionValue;
 * isSameMessage uses it on the first message's items.
 */
package app.automation;

import cn.cyranex.client.model.WeworkMessageBean;

public final class ItemTextMapper extends kotlin.jvm.internal.Lambda implements kotlin.jvm.functions.Function1 {
    public static final ItemTextMapper instance = new ItemTextMapper();

    public ItemTextMapper() {
        super(1);
    }

    @Override
    public final Object invoke(Object item) {
        WeworkMessageBean.ItemMessageBean it = (WeworkMessageBean.ItemMessageBean) item;
        kotlin.jvm.internal.Intrinsics.checkNotNullExpressionValue(it.text, "it.text");
        return it.text;
    }
}
