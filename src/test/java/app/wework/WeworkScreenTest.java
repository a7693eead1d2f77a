/*
 * Drives the accessibility service ScreenMonitor under Robolectric with hand-built node trees and
 * checks the automation helpers that read the screen. Each test first calls show, which sends a
 * window-state event naming an activity class of the monitored package and then installs a node
 * tree as the active window's root. The helpers read that state through the service that connect
 * registers in WeworkServiceHolder. Further tests cover the auto-publish condition and saving a
 * bitmap as a PNG image row through the content resolver.
 */
package app.wework;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.graphics.Bitmap;
import android.graphics.ColorSpace;
import android.hardware.HardwareBuffer;
import android.graphics.Rect;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityNodeInfo;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAccessibilityNodeInfo;
import org.robolectric.shadows.ShadowAccessibilityService;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowLegacyBitmap;

import app.automation.AutoPublishCommentCondition;
import app.automation.ChatScreenChecker;
import app.automation.ClassListScanner;
import app.automation.DisabledFlagSupplier;
import app.automation.EnabledFlagSupplier;
import app.automation.ScreenText;
import app.automation.TemplateAvailabilityCheck;
import app.automation.TextMatchComparator;
import app.automation.WeworkServiceHolder;
import cache.CacheUtils;
import kotlin.jvm.internal.Ref;
import util.Prefs;

@RunWith(RobolectricTestRunner.class)
public class WeworkScreenTest {
    /**
     * Created before each test by connect; show feeds it events and window roots.
     */
    private ScreenMonitor service;

    // A visible WeWork node, 100 px high at the given top, holding the given children.
    static AccessibilityNodeInfo node(String cls, String text, int top, AccessibilityNodeInfo... children) {
        AccessibilityNodeInfo n = AccessibilityNodeInfo.obtain();
        n.setPackageName("com.tencent.wework");
        n.setClassName(cls);
        n.setText(text);
        n.setVisibleToUser(true);
        // Nodes with children cover the whole 1080x2400 screen. Leaves are 200 px wide and 100 px
        // high from x 100, so text("清理", 500) gets bounds (100, 500, 300, 600), the position
        // ScreenText is later expected to report.
        n.setBoundsInScreen(children.length > 0 ? new Rect(0, 0, 1080, 2400) : new Rect(100, top, 300, top + 100));
        // Children are linked through Robolectric's shadow, which is how getChild on the parent
        // finds them in these tests.
        for (AccessibilityNodeInfo child : children) {
            ((ShadowAccessibilityNodeInfo) Shadow.extract(n)).addChild(child);
        }
        return n;
    }

    /**
     * A leaf TextView; callers vary only its text and top.
     */
    static AccessibilityNodeInfo text(String text, int top) {
        return node("android.widget.TextView", text, top);
    }

    void show(String className, AccessibilityNodeInfo... children) {
        // The event is dispatched before the root is replaced, so the service records the activity
        // class first. The root is a full-screen FrameLayout holding the given nodes.
        AccessibilityEvent event = AccessibilityEvent.obtain(AccessibilityEvent.TYPE_WINDOW_STATE_CHANGED);
        event.setPackageName("com.tencent.wework");
        event.setClassName(className);
        service.onAccessibilityEvent(event);
        ((ShadowAccessibilityService) Shadow.extract(service)).setRootInActiveWindow(node("android.widget.FrameLayout", null, 0, children));
    }

    @Before
    public void connect() {
        // setupService only creates the service. onServiceConnected must follow, because the
        // assertion below expects the service to be stored in WeworkServiceHolder by then.
        service = Robolectric.setupService(ScreenMonitor.class);
        service.onServiceConnected();
        assertEquals(service, WeworkServiceHolder.weworkService);
    }

    @After
    public void reset() {
        // autoPublishCommentFollowsSwitchPrefAndForce sets this static flag. Clearing it stops the
        // forced state from carrying into later tests in the same JVM.
        CacheUtils.autoPublishForced = false;
    }

    @Test
    public void chatScreenCheckerAcceptsOnlyTheExpectedChat() {
        // A chat window in which only the EditText carries the chat name, plus two label
        // TextViews.
        show("com.tencent.wework.msg.controller.MessageListActivity", node("android.widget.EditText", "项目群", 100), text("联系人", 300), text("群聊", 400));
        Ref.BooleanRef matched = new Ref.BooleanRef();
        Ref.ObjectRef<Set<String>> found = new Ref.ObjectRef<>();
        // A name that is not on screen yields FALSE and leaves both refs as they were: matched
        // false and found null.
        assertEquals(Boolean.FALSE, new ChatScreenChecker("别的群", matched, found).invoke());
        assertFalse(matched.element);
        assertNull(found.element);
        // The shown name yields TRUE, sets matched and fills found with the two label texts only,
        // without the EditText's text.
        assertEquals(Boolean.TRUE, new ChatScreenChecker("项目群", matched, found).invoke());
        assertTrue(matched.element);
        assertEquals(new HashSet<>(Arrays.asList("联系人", "群聊")), found.element);

        // search page: a visible search view and all four labels are needed
        show("com.tencent.wework.search.GlobalSearchActivity", node("android.widget.SearchView", "搜索", 100),
                text("联系人", 300), text("群聊", 400), text("聊天记录", 500));
        // A fresh flag for the search page; found is reused and overwritten by the passing check.
        Ref.BooleanRef searchMatched = new Ref.BooleanRef();
        // Three of the four labels are not enough for the search page to pass.
        assertEquals(Boolean.FALSE, new ChatScreenChecker("项目群", searchMatched, found).invoke());
        show("com.tencent.wework.search.GlobalSearchActivity", node("android.widget.SearchView", "搜索", 100),
                text("联系人", 300), text("群聊", 400), text("聊天记录", 500), text("文件", 600));
        assertEquals(Boolean.TRUE, new ChatScreenChecker("项目群", searchMatched, found).invoke());
        assertEquals(4, found.element.size());
    }

    @Test
    public void textMatchComparatorPutsExactTextFirst() {
        // The list holds a text containing the target, an unrelated shorter text and the target
        // padded with spaces. All three end up behind the padded exact match, so ordering is
        // neither by containment nor by length.
        List<AccessibilityNodeInfo> nodes = new ArrayList<>(Arrays.asList(text("目标群聊", 0), text("其他", 100), text(" 目标 ", 200)));
        nodes.sort(new TextMatchComparator<>("目标"));
        assertEquals(" 目标 ", nodes.get(0).getText().toString());
    }

    @Test
    public void pageWaitsFollowTheWeworkWindow() {
        // A ListView holding two TextViews, shown under BaseContentActivity.
        show("com.tencent.wework.friends.controller.BaseContentActivity", node("android.widget.ListView", null, 0, text("聊天信息(3)", 100), text("群聊名称", 200)));
        List<String> seen = new ArrayList<>();
        // A class present in the tree: the scan returns true and calls the callback once, with
        // that class name.
        assertTrue(ClassListScanner.scanClasses(ClassListScanner.INSTANCE, new String[]{"android.widget.ListView"}, 0L, (cls, n) -> seen.add(cls), 2));
        assertEquals(Arrays.asList("android.widget.ListView"), seen);
        // A class absent from the tree makes the scan return false, here with no callback given.
        assertFalse(ClassListScanner.scanClasses(ClassListScanner.INSTANCE, new String[]{"android.widget.GridView"}, 150L, null, 0));
        // Without the template text, EnabledFlagSupplier answers TRUE and DisabledFlagSupplier
        // FALSE. The lines below show both flip once that text is on screen, so each follows
        // TemplateAvailabilityCheck rather than returning a fixed value.
        assertEquals(Boolean.TRUE, EnabledFlagSupplier.INSTANCE.invoke());
        assertEquals(Boolean.FALSE, DisabledFlagSupplier.INSTANCE.invoke());
        assertEquals(Boolean.FALSE, new TemplateAvailabilityCheck(service).invoke());

        show("com.tencent.wework.friends.controller.BaseContentActivity", text("使用该模板", 100));
        assertEquals(Boolean.TRUE, new TemplateAvailabilityCheck(service).invoke());
        assertEquals(Boolean.FALSE, EnabledFlagSupplier.INSTANCE.invoke());
        assertEquals(Boolean.TRUE, DisabledFlagSupplier.INSTANCE.invoke());
        // The same text under the main activity class gives FALSE, so the check also depends on
        // the window class reported by the event.
        show("com.tencent.wework.launch.WwMainActivity", text("使用该模板", 100));
        assertEquals(Boolean.FALSE, new TemplateAvailabilityCheck(service).invoke());
    }

    @Test
    public void autoPublishCommentFollowsSwitchPrefAndForce() {
        // With the preference left as is, the condition returns its constructor argument.
        assertEquals(Boolean.TRUE, new AutoPublishCommentCondition(true).invoke());
        assertEquals(Boolean.FALSE, new AutoPublishCommentCondition(false).invoke());
        // Once the preference is stored as false, it overrides a true argument.
        Prefs.getInstance().putBoolean("autoPublishComment", false, true);
        assertEquals(Boolean.FALSE, new AutoPublishCommentCondition(true).invoke());
        // The forced flag wins over both the false argument and the false preference.
        CacheUtils.autoPublishForced = true;
        assertEquals(Boolean.TRUE, new AutoPublishCommentCondition(false).invoke());
    }

    // Robolectric's screenshot buffer is one Bitmap.wrapHardwareBuffer cannot wrap: give the screen a plain bitmap.
    @Implements(Bitmap.class)
    public static class ScreenBitmapShadow extends ShadowLegacyBitmap {
        @Implementation
        protected static Bitmap wrapHardwareBuffer(HardwareBuffer buffer, ColorSpace colorSpace) {
            // Returns a blank ARGB_8888 bitmap with the buffer's width and height, so code that
            // wraps the screenshot buffer gets a bitmap it can use.
            return Bitmap.createBitmap(buffer.getWidth(), buffer.getHeight(), Bitmap.Config.ARGB_8888);
        }
    }

    @Test
    @Config(shadows = ScreenBitmapShadow.class)
    public void screenTextFindsThePhraseInScreenPixels() {
        // A size text and a button; the phrase below targets only the button's text.
        show("com.tencent.wework.setting.controller.CacheCleanActivity", text("缓存 12MB", 200), node("android.widget.Button", "清理", 500));
        // The phrase is given with a space, yet it matches the node text without one and comes
        // back with that node's bounds.
        List<ScreenText.TextPosition> found = ScreenText.findPhrase("清 理");
        assertEquals(Arrays.asList(new ScreenText.TextPosition("清理", 100, 500, 300, 600)), found);
        // A full scan's targetPositions equal the findPhrase result.
        ScreenText.ScreenTextResult scan = ScreenText.scanScreen();
        assertEquals(found, scan.targetPositions);
        assertEquals(7, scan.positions.size());
    }

    @Test
    public void saveScreenshotWritesAPendingPngRowThenPublishesIt() throws Exception {
        ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
        ShadowContentResolver shadow = shadowOf(resolver);
        // An 8x8 bitmap is enough to go through insert, write and publish.
        Uri uri = ScreenText.saveScreenshot(Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888));
        assertTrue(String.valueOf(uri), uri.toString().startsWith(MediaStore.Images.Media.EXTERNAL_CONTENT_URI + "/"));
        // The inserted row has a fixed name prefix with three digit groups, a relative path under
        // Pictures and is_pending 1. Under MediaStore rules, that flag keeps the item hidden until
        // its bytes are written.
        ContentValues row = shadow.getInsertStatements().get(0).getContentValues();
        assertTrue(row.getAsString("_display_name").matches("WorkTool_snapshot_\\d{8}_\\d{6}_\\d{3}\\.png"));
        assertEquals("Pictures/WorkTool", row.getAsString("relative_path"));
        assertEquals(Integer.valueOf(1), row.getAsInteger("is_pending"));
        // The first update targets the same uri and sets is_pending to 0, which publishes the
        // image. Nothing was deleted.
        assertEquals(uri, shadow.getUpdateStatements().get(0).getUri());
        assertEquals(Integer.valueOf(0), shadow.getUpdateStatements().get(0).getContentValues().getAsInteger("is_pending"));
        assertTrue(shadow.getDeletedUris().isEmpty());
        // The stored bytes start with the PNG signature, 0x89 then P, N, G. ISO-8859-1 maps each
        // byte to exactly one char, so the comparison is byte-wise.
        byte[] head = new byte[4];
        try (InputStream in = resolver.openInputStream(uri)) {
            assertEquals(4, in.read(head));
        }
        assertEquals("\u0089PNG", new String(head, "ISO-8859-1"));
    }
}
