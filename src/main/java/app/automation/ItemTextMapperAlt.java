/*
 * Same mapping as ItemTextMapper: each item's text after checkNotNullExpressionValue; isSameMessage
 * applies it to the second message's items.
 */
package app.automation;

import cn.cyranex.client.model.WeworkMessageBean;

public final class ItemTextMapperAlt extends kotlin.jvm.internal.Lambda implements kotlin.jvm.functions.Function1 {
    public static final ItemTextMapperAlt instance = new ItemTextMapperAlt();

    public ItemTextMapperAlt() {
        super(1);
    }

    @Override
    public final Object invoke(Object item) {
        WeworkMessageBean.ItemMessageBean it = (WeworkMessageBean.ItemMessageBean) item;
        kotlin.jvm.internal.Intrinsics.checkNotNullExpressionValue(it.text, "it.text");
        return it.text;
    }
}
