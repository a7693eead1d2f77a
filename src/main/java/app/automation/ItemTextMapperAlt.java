/*
 * Same mapping as ItemTextMapper, returning each item's text after an l8.i_2.d call; isSameMessage
 * applies it to the second message's items.
 */
package app.automation;

import cn.cyranex.client.model.WeworkMessageBean;

public final class ItemTextMapperAlt extends l8.j_2 implements k8.l_2 {
    public static final ItemTextMapperAlt instance = new ItemTextMapperAlt();

    public ItemTextMapperAlt() {
        super(1);
    }

    @Override
    public final Object invoke(Object item) {
        WeworkMessageBean.ItemMessageBean it = (WeworkMessageBean.ItemMessageBean) item;
        l8.i_2.d(it.text, "it.text");
        return it.text;
    }
}
