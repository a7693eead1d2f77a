package app.automation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import account.AccountSession;
import cn.cyranex.client.model.DeviceResourceBean;
import cn.cyranex.client.model.MeetingInfo;
import cn.cyranex.stub.RobotBackendStandIn;

import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;

import org.junit.Before;
import org.junit.Test;

// Every GroupApi report, as the stand-in event receiver gets it.
public class GroupApiReportsTest extends BackendTestBase {
    private String url;

    @Before
    public void sync() throws Exception {
        syncConfig();
        url = backend.url("/group");
    }

    @Test
    public void sendFailedEvent_isSentOncePerEvent_andAgainAfterAFailedSend() throws Exception {
        GroupApi.recentHashes.clear();
        ArrayList<String> title = new ArrayList<>(Arrays.asList("  Sales ", "@微信", "Team A"));
        backend.answer401Once("/events");
        AccountSession.setAccount("", "");
        GroupApi.reportSendFailedEvent(title, 1, 0, "hello", "ctx", "m", 1, "s");
        awaitCall("/events", 1);
        waitUntil(() -> GroupApi.recentHashes.isEmpty());
        GroupApi.reportSendFailedEvent(title, 1, 0, "hello", "ctx", "m", 1, "s");
        JsonObject body = awaitEvent(1).json();
        GroupApi.reportSendFailedEvent(title, 1, 0, "hello", "ctx", "m", 1, "s");
        Thread.sleep(300);
        assertEquals(1, backend.events().size());
        assertEquals("Team A", body.get("groupName").getAsString());
        assertEquals("Sales", body.get("groupRemark").getAsString());
        assertEquals(111, body.get("type").getAsInt());
        assertEquals("hello", body.get("content").getAsString());
    }

    @Test
    public void storageAlert_goesToTheEventUrl() throws Exception {
        GroupApi.reportStorageAlert("2026-12-16", 100L, 4L, 123L);
        JsonObject body = awaitEvent(1).json();
        assertEquals(110, body.get("type").getAsInt());
        assertEquals("r1", body.get("robotId").getAsString());
        assertEquals(96.0, body.get("usedPercent").getAsDouble(), 0.001);
    }

    @Test
    public void eventChannel_movesXParametersIntoHeaders() throws Exception {
        LinkedHashMap<String, Object> event = new LinkedHashMap<>();
        event.put("type", 120);
        GroupApi.reportEvent(event);
        RobotBackendStandIn.Call call = awaitEvent(1);
        assertEquals("a=1", call.url.encodedQuery());
        assertEquals("def", call.headers.get("x-token"));
        assertEquals(120, call.json().get("type").getAsInt());
    }

    @Test
    public void switchOff_onlyTheUncheckedReportsAreSent() throws Exception {
        AccountSession.setEventCallbackEnabled(false);
        boolean[] result = {true};
        GroupApi.postCallback(AccountSession.eventCallbackUrl(), ok -> { result[0] = (Boolean) ok; return kotlin.Unit.INSTANCE; }, new org.json.JSONObject(), false);
        GroupApi.reportIncomingCall(url, "voice", "Alice", false);
        GroupApi.reportGroupRename(url, "G", "R", 1, "Old");
        GroupApi.reportGroupJoin(url, "G", "R", 1, null);
        GroupApi.reportStorageAlert("d", 10L, 1L, 1L);
        GroupApi.reportMemberKicked(false, url, 1, "G", "R");
        assertEquals("/group", awaitEvent(1).path);
        Thread.sleep(300);
        assertEquals(1, backend.events().size());
        assertFalse(result[0]);
    }

    @Test
    public void contactAdded() throws Exception {
        GroupApi.reportContactAdded(url, "Bob", "bob-r", false);
        JsonObject body = awaitEvent(1).json();
        assertEquals(105, body.get("type").getAsInt());
        assertEquals("Bob", body.get("friendName").getAsString());
    }

    @Test
    public void deviceResource() throws Exception {
        DeviceResourceBean bean = new DeviceResourceBean(4096, 1024, 3072, 512, 128, 64L << 30, 8L << 30, 0, 0, "Pixel", "15", 35, 75.0);
        GroupApi.reportDeviceResource(bean, url, false);
        JsonObject body = awaitEvent(1).json();
        assertEquals(513, body.get("type").getAsInt());
        assertEquals("Pixel", body.getAsJsonObject("data").get("deviceModel").getAsString());
        assertEquals(4096, body.getAsJsonObject("data").get("totalMemory").getAsInt());
    }

    // The three reports whose 401 retry goes through their own listener and retry callback
    // (GroupDissolveCallback, GroupKickCallback, GroupNameUpdateCallback).
    @Test
    public void dissolvedKickedRenamed_retryOnceAfterReLogin() throws Exception {
        backend.answer401Once("/group");
        GroupApi.reportGroupDisband(false, url, 1, "G1", "R1");
        assertEquals(103, awaitEvent(1).json().get("type").getAsInt());
        backend.answer401Once("/group");
        GroupApi.reportMemberKicked(false, url, 1, "G2", "R2");
        JsonObject kicked = awaitEvent(2).json();
        assertEquals(104, kicked.get("type").getAsInt());
        assertEquals(21, kicked.get("textType").getAsInt());
        backend.answer401Once("/group");
        GroupApi.reportGroupRename(url, "New", "R3", 1, "Old");
        RobotBackendStandIn.Call renamed = awaitEvent(3);
        assertEquals("Old", renamed.json().get("oldGroupName").getAsString());
        assertEquals("Bearer " + backend.lastToken(), renamed.headers.get("Authorization"));
        assertEquals(3, backend.requests().stream().filter(c -> c.path.equals("/login")).count());
    }

    @Test
    public void groupMembers() throws Exception {
        GroupApi.reportGroupMembers(url, "G", "R", "owner", "notice", Arrays.asList("a", "b"), false);
        JsonObject body = awaitEvent(1).json();
        assertEquals(512, body.get("type").getAsInt());
        assertEquals(2, body.get("memberCount").getAsInt());
        assertEquals("b", body.getAsJsonArray("memberList").get(1).getAsString());
    }

    @Test
    public void groupNameRemark() throws Exception {
        GroupApi.reportGroupNameRemark(url, "G", "R", false);
        JsonObject body = awaitEvent(1).json();
        assertEquals(515, body.get("type").getAsInt());
        assertEquals("R", body.get("groupRemark").getAsString());
    }

    @Test
    public void image_isSentAsBase64WithItsHeaders() throws Exception {
        GroupApi.reportImageMessage(backend.url("/img?x-sign=s1"), "G", "R", "Ann", 1, "QUJD", "t1", "h1");
        RobotBackendStandIn.Call call = awaitEvent(1);
        assertEquals("s1", call.headers.get("x-sign"));
        assertEquals("QUJD", call.json().get("fileBase64").getAsString());
        assertEquals("false", call.json().get("atMe").getAsString());
    }

    @Test
    public void incomingCall() throws Exception {
        GroupApi.reportIncomingCall(backend.url("/call?x-k=v"), "voice", "Alice", false);
        RobotBackendStandIn.Call call = awaitEvent(1);
        assertEquals("v", call.headers.get("x-k"));
        assertEquals(106, call.json().get("type").getAsInt());
        assertEquals("Alice", call.json().get("callerName").getAsString());
    }

    @Test
    public void joinedGroup_leavesOutAnEmptyMemberList() throws Exception {
        GroupApi.reportGroupJoin(url, "G", "R", 1, Arrays.asList("a"));
        assertEquals("a", awaitEvent(1).json().getAsJsonArray("memberList").get(0).getAsString());
        GroupApi.reportGroupJoin(url, "G", "R", 1, Collections.emptyList());
        JsonObject second = awaitEvent(2).json();
        assertEquals(101, second.get("type").getAsInt());
        assertFalse(second.has("memberList"));
    }

    @Test
    public void meetingInfo_takesTheDateFromTheFirstMeeting() throws Exception {
        GroupApi.reportMeetingInfo(url, "m1", Arrays.asList(new MeetingInfo("Weekly", "2026-12-16", "10:00", "10:05", "Org"),
                new MeetingInfo("Other", "2026-12-17", "11:00", "", "Org")), false);
        JsonObject body = awaitEvent(1).json();
        assertEquals(511, body.get("type").getAsInt());
        assertEquals("2026-12-16", body.get("date").getAsString());
        assertEquals("Other", body.getAsJsonArray("meetingInfoList").get(1).getAsJsonObject().get("meetingName").getAsString());
        assertTrue(body.has("messageId"));
    }
}
