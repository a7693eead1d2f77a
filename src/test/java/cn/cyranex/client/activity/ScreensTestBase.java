package cn.cyranex.client.activity;

import cn.cyranex.client.R;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import app.automation.BackendTestBase;
import app.automation.ConfigSession;
import app.automation.FlowWindowStarter;
import app.automation.WebSocketConnection;
import app.automation.WeworkServiceHolder;
import app.wework.MessageDispatcher;
import cn.cyranex.stub.RobotBackendStandIn;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

// Shared setup of the screen tests: the stand-in backend (robot "r1", from BackendTestBase), the
// app's static state reset, and helpers that open screens the way the app does and click views.
public abstract class ScreensTestBase extends BackendTestBase {
    protected Application app;
    protected ListenActivity listen;

    @Before
    public void resetScreens() {
        app = RuntimeEnvironment.getApplication();
        FlowWindowStarter.window = null;
        WeworkServiceHolder.weworkService = null;
        MessageDispatcher.current().getMessageQueue().removeIf(m -> true);
    }

    @After
    public void closeChannelAndDrainPushes() throws Exception {
        WebSocketConnection.INSTANCE.disconnect();
        // config pushes still queued must not run into the next test's app start
        ConfigSession.executor.submit(() -> { }).get(30, java.util.concurrent.TimeUnit.SECONDS);
    }

    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The launcher, as the system starts it. */
    protected ListenActivity openMain() {
        listen = Robolectric.buildActivity(ListenActivity.class).setup().get();
        return listen;
    }

    /** Builds the activity the given one just started, checking its class. */
    protected static <T extends Activity> T follow(Activity from, Class<T> cls) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertNotNull(intent);
        assertEquals(cls.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(cls, intent).setup().get();
    }

    protected SettingsActivity openSettings() {
        click(openMain(), R.id.bt_settings);
        return follow(listen, SettingsActivity.class);
    }

    protected static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        idle();
    }

    protected static View findText(View view, String text) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = findText(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    protected static Dialog latestDialog() {
        return ShadowDialog.getLatestDialog();
    }

    /** Clicks the view showing exactly text in the latest dialog. */
    protected static void clickInDialog(String text) {
        View view = findText(latestDialog().getWindow().getDecorView(), text);
        assertNotNull("no view '" + text + "'", view);
        view.performClick();
        idle();
    }

    /** The input field of the latest dialog. */
    protected static android.widget.EditText dialogInput() {
        return (android.widget.EditText) findInput(latestDialog().getWindow().getDecorView());
    }

    private static View findInput(View view) {
        if (view instanceof android.widget.EditText) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = findInput(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    protected static String toast() {
        idle();
        return ShadowToast.getTextOfLatestToast();
    }

    protected void accessibilityOn() {
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES,
                app.getPackageName() + "/app.wework.ScreenMonitor");
    }

    /** Waits for the user's (not initializeOnly) config push naming field. */
    protected RobotBackendStandIn.Call awaitConfigPush(String field) throws InterruptedException {
        java.util.function.Supplier<RobotBackendStandIn.Call> find = () -> backend.requests().stream()
                .filter(c -> c.path.equals("/robot/robotInfo/config/update") && "false".equals(c.url.queryParameter("initializeOnly"))
                        && c.json().has(field)).findFirst().orElse(null);
        waitUntil(() -> find.get() != null);
        return find.get();
    }

    /** Waits until the robot config fetched on opening the settings screen is applied. */
    protected static void awaitConfigLoaded() throws InterruptedException {
        waitUntil(() -> ConfigSession.remoteConfigPresent != null);
    }
}
