/*
 * A command from the robot backend (the element of PriorityCommandQueue), and the chat messages read
 * from the WeWork screen (SubMessageBean, each made of ItemMessageBean text items). Fields are
 * @JvmField so Java reads them directly; every class has a no-argument constructor for Gson.
 */
package cn.cyranex.client.model

class WeworkMessageBean {
    /** Queue level; larger is served first. Null: 1 when up, else 0. */
    @JvmField var priority: Int? = null
    /** Urgent: goes to the front of its level. */
    @JvmField var up: Boolean? = null
    /** Command type; 226 goes to the front of its level. */
    @JvmField var type: Int? = null
    @JvmField var messageId: String? = null

    /** One chat message read from the screen. */
    class SubMessageBean {
        /** 0 = other member, 1 = self (the robot account), 2 = system notice. */
        @JvmField var sender: Int? = null
        /** 0 = text, 1 = other, 2 = image, 3 = voice. */
        @JvmField var textType: Int? = null
        @JvmField var nameList: List<String>? = null
        @JvmField var itemMessageList: List<ItemMessageBean> = ArrayList()
        /** Raw content; for images "size:<w>x<h>". */
        @JvmField var originalContent: String? = null
    }

    /** One text item of a message bubble. */
    class ItemMessageBean {
        /** 0 = meta / time text; null or other = content. */
        @JvmField var feature: Int? = null
        @JvmField var text: String = ""
    }
}
