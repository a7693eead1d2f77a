/*
 * Keeps recent messages for each group as a JSON array of SubMessageBean in the "message_list"
 * preferences, with the group name as the key. loadGroupMessages parses that array back into a
 * list. saveGroupMessages replaces the stored array with the last 20 messages it is given. The
 * preferences are opened lazily through MessageListPrefsSupplier on first use.
 */
package app.automation;

import util.Json;
import util.Prefs;

import cn.cyranex.client.model.WeworkMessageBean;

import com.blankj.utilcode.util.LogUtils;

import java.util.List;

import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.collections.ArraysKt;
import kotlin.collections.CollectionsKt;

public final class GroupMessageStore {
    /**
     * Resolved on the first load or save, so the "message_list" store is not opened when the class
     * loads.
     */
    public static final Lazy messageListPrefs = LazyKt.lazy(MessageListPrefsSupplier.INSTANCE);

    public static List<WeworkMessageBean.SubMessageBean> loadGroupMessages(String groupName) {
        try {
            String json = ((Prefs) messageListPrefs.getValue()).getString(groupName, "");
            // A missing key reads as "" and gives an empty list without parsing. A parse failure
            // goes to the catch and also gives an empty list.
            if (json.length() != 0) {
                WeworkMessageBean.SubMessageBean[] messages = Json.fromJson(WeworkMessageBean.SubMessageBean[].class, json);
                return ArraysKt.asList(messages);
            }
        } catch (Exception e) {
            LogUtils.e("获取消息失败: " + groupName, e);
            return CollectionsKt.emptyList();
        }
        return CollectionsKt.emptyList();
    }

    public static void saveGroupMessages(String groupName, List<WeworkMessageBean.SubMessageBean> messages) {
        try {
            // Only the newest 20 entries at the end of the list are stored. The stored array is
            // replaced, not merged, so earlier messages not passed in again are lost.
            List<WeworkMessageBean.SubMessageBean> limited = CollectionsKt.takeLast(messages, 20);
            String json = Json.toJson(limited);
            ((Prefs) messageListPrefs.getValue()).putString(groupName, json, false);
            LogUtils.d("保存群聊消息: " + groupName + ", 消息数量: " + limited.size());
        } catch (Exception e) {
            LogUtils.e("保存消息失败: " + groupName, e);
        }
    }
}
