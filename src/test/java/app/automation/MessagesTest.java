package app.automation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.wework.MessageDispatcher;
import cn.cyranex.client.model.PriorityCommandQueue;
import cn.cyranex.client.model.WeworkMessageBean;
import cn.cyranex.client.model.WeworkMessageBean.ItemMessageBean;
import cn.cyranex.client.model.WeworkMessageBean.SubMessageBean;

@RunWith(RobolectricTestRunner.class)
public class MessagesTest {

    // A message as the screen reader builds it; items starting with "@t:" are time texts (feature 0).
    static SubMessageBean msg(int sender, int textType, String name, String... items) {
        SubMessageBean m = new SubMessageBean();
        m.sender = sender;
        m.textType = textType;
        m.nameList = name == null ? null : Arrays.asList(name);
        List<ItemMessageBean> list = new ArrayList<>();
        for (String s : items) {
            ItemMessageBean item = new ItemMessageBean();
            item.feature = s.startsWith("@t:") ? 0 : null;
            item.text = s.startsWith("@t:") ? s.substring(3) : s;
            list.add(item);
        }
        m.itemMessageList = list;
        return m;
    }

    static SubMessageBean image(String name, String time, String size) {
        SubMessageBean m = msg(0, 2, name, "@t:" + time);
        m.originalContent = size;
        return m;
    }

    static String texts(List<?> messages) {
        return MessageMerger.messageKeys(messages).toString();
    }

    @Test
    public void mergeMessagesReturnsOnlyWhatFollowsTheStoredHistory() {
        SubMessageBean a = msg(0, 0, "Ann", "hi");
        SubMessageBean b = msg(0, 0, "Bob", "how are you");
        SubMessageBean voice = msg(0, 3, "Cy", "语音转文字", "转换完成");
        List<SubMessageBean> result = MessageMerger.mergeMessages(Arrays.asList(a, b), new ArrayList<>(Arrays.asList(msg(0, 0, "Bob", "how are you"), voice)));
        assertEquals(1, result.size());
        assertEquals(voice, result.get(0));
        // the speech-to-text marker is dropped from the caller's bean
        assertEquals(1, voice.itemMessageList.size());

        // nothing in common with the history: the whole fresh list is new
        SubMessageBean x = msg(0, 0, "Dan", "x");
        SubMessageBean y = msg(0, 0, "Eve", "y");
        assertEquals(Arrays.asList(x, y), MessageMerger.mergeMessages(Arrays.asList(a), Arrays.asList(x, y)));
        // an identical read gives nothing new
        assertTrue(MessageMerger.mergeMessages(Arrays.asList(a, b), Arrays.asList(a, b)).isEmpty());
    }

    @Test
    public void trimOverlapAnchorsOnOwnImageWithTheSameTimeAndWidth() {
        List<SubMessageBean> old = Arrays.asList(msg(0, 0, "Ann", "p1"), msg(0, 0, "Ann", "p2"),
                image("Me", "10:30", "size:720x1280"), msg(0, 0, "Bob", "t1"), msg(0, 0, "Bob", "t2"));
        SubMessageBean later = image("Me", "下午 11:00", "size:100x100");
        SubMessageBean n1 = msg(0, 0, "Cy", "n1");
        ArrayList<SubMessageBean> fresh = new ArrayList<>(Arrays.asList(image("Me", "10:30", "size:720x640"),
                msg(0, 0, "Bob", "t1"), msg(0, 0, "Bob", "t2"), later, n1));
        assertEquals(Arrays.asList(later, n1), MessageMerger.trimOverlap(old, fresh));
        // the same image height (not scrolled) gives nothing
        fresh.set(0, image("Me", "10:30", "size:720x1280"));
        assertTrue(MessageMerger.trimOverlap(old, fresh).isEmpty());
    }

    @Test
    public void groupNoticesAreRecognisedAndKeyed() {
        assertEquals(Integer.valueOf(103), MessageMerger.dissolvedGroupCode("该群已解散"));
        assertEquals(Integer.valueOf(104), MessageMerger.dissolvedGroupCode("你已被 管理员 移出了群聊"));
        assertNull(MessageMerger.dissolvedGroupCode("大家好"));

        assertEquals("群主已解散群聊", MessageMerger.dissolveText(msg(2, 0, null, "群主已解散群聊")));
        assertNull(MessageMerger.dissolveText(msg(0, 0, "Ann", "群主已解散群聊")));
        assertEquals("张三邀请你加入了群聊", MessageMerger.inviteText(msg(2, 0, null, "张三邀请你加入了群聊")));
        assertEquals("李四修改群名为“项目组”", MessageMerger.renameGroupText(msg(2, 0, null, "李四修改群名为“项目组”")));

        MessageMerger.GroupMemberChange join = MessageMerger.memberChange(msg(2, 0, null, "张三邀请王五加入了外部群 撤销"));
        assertEquals(new MessageMerger.GroupMemberChange(1, "王五", "张三", "张三邀请王五加入了群聊"), join);
        MessageMerger.GroupMemberChange exit = MessageMerger.parseMemberChange("赵六退出了群聊");
        assertEquals(2, exit.type);
        assertEquals("赵六", exit.memberName);
        assertNull(exit.inviterName);
        assertNull(MessageMerger.parseMemberChange("你退出了群聊"));
        assertNull(MessageMerger.parseMemberChange("张三邀请你加入了群聊"));

        assertEquals("[t:2:0::张三邀请王五加入了群聊, i:0:2:Me:size:720x1280, t:0:0:Ann:hi]", texts(Arrays.asList(
                msg(2, 0, null, "张三邀请王五加入了群聊 撤销"), image("@微信 Me", "10:30", "size:720x1280"), msg(0, 0, "Ann", "@t:9:00", "hi"))));
        assertTrue(MessageMerger.isSameMessage(msg(0, 0, "Ann@微信", "@t:9:00", "hi"), msg(0, 0, "Ann", "hi")));
        assertFalse(MessageMerger.isSameMessage(msg(0, 0, "Ann", "hi"), msg(0, 0, "Bob", "hi")));
    }

    @Test
    public void groupMessageStoreKeepsTheLastTwentyPerGroup() {
        List<SubMessageBean> messages = new ArrayList<>();
        for (int i = 0; i < 25; i++) {
            messages.add(msg(i % 3, 0, "Ann", "@t:9:0" + (i % 10), "m" + i));
        }
        GroupMessageStore.saveGroupMessages("项目群", messages);
        List<SubMessageBean> loaded = GroupMessageStore.loadGroupMessages("项目群");
        assertEquals(20, loaded.size());
        assertEquals(texts(messages.subList(5, 25)), texts(loaded));
        assertEquals(Integer.valueOf(0), loaded.get(0).itemMessageList.get(0).feature);
        assertTrue(GroupMessageStore.loadGroupMessages("另一个群").isEmpty());
    }

    static WeworkMessageBean command(String id, Integer priority, Boolean up, Integer type) {
        WeworkMessageBean m = new WeworkMessageBean();
        m.messageId = id;
        m.priority = priority;
        m.up = up;
        m.type = type;
        return m;
    }

    @Test
    public void dispatcherQueueServesHighestPriorityFirstAndBlocksWhileEmpty() throws Exception {
        PriorityCommandQueue queue = MessageDispatcher.current().getMessageQueue();
        queue.removeIf(m -> true);
        queue.offer(command("a", null, null, 203), false);
        queue.offer(command("b", null, null, 203), false);
        queue.offer(command("c", null, null, 226), false);
        queue.offer(command("d", null, true, 203), false);
        queue.offer(command("e", 5, null, 203), false);
        queue.offer(command("f", null, null, 226), true);
        List<String> ids = new ArrayList<>();
        for (WeworkMessageBean m : MessageDispatcher.current().getMessageQueue()) {
            ids.add(m.messageId);
        }
        assertEquals(Arrays.asList("e", "d", "c", "a", "b", "f"), ids);
        for (String id : ids) {
            assertEquals(id, queue.take(0L).messageId);
        }
        assertNull(queue.take(50L));

        AtomicReference<WeworkMessageBean> taken = new AtomicReference<>();
        Thread taker = new Thread(() -> taken.set(queue.take(null)));
        taker.start();
        long end = System.currentTimeMillis() + 20000;
        while (taker.getState() != Thread.State.WAITING && System.currentTimeMillis() < end) {
            Thread.sleep(10);
        }
        assertEquals(Thread.State.WAITING, taker.getState());
        queue.offer(command("late", null, null, 203), false);
        taker.join(20000);
        assertEquals("late", taken.get().messageId);
    }
}
