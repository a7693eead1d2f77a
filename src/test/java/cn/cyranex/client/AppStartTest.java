/*
 * Launches the app through its launcher intent against the test backend and prints the visible
 * texts of the resulting screen. It then checks that the four main buttons are shown and that the
 * socket call is made. describe walks the decor view depth-first and writes one line per visible,
 * non-empty TextView.
 */
package cn.cyranex.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;


import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import app.automation.BackendTestBase;
import app.automation.LogWriter;
import app.automation.WebSocketConnection;
import cn.cyranex.client.activity.ListenActivity;

/** Starts the app as the launcher does, against the stand-in backend, and prints what the main screen shows. */
public class AppStartTest extends BackendTestBase {

    @Test
    public void launcherOpensTheMainScreenWithItsButtons() throws Exception {
        // The finally block disconnects the socket, so a connection opened by this screen cannot
        // carry into later tests.
        try {
            Context context = RuntimeEnvironment.getApplication();
            // The application class and the log writer are already set up by the time a test body
            // runs.
            assertTrue(context instanceof App);
            assertTrue(LogWriter.ready);
            Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
            assertNotNull(launch);
            assertEquals(ListenActivity.class.getName(), launch.getComponent().getClassName());
            // The activity class is loaded from the launch intent's component, so the test starts
            // whatever the manifest declares as launcher.
            Activity screen = Robolectric.buildActivity(
                    Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch).setup().get();
            StringBuilder shown = new StringBuilder();
            describe(screen.getWindow().getDecorView(), shown);
            System.out.println("Main screen:\n" + shown);
            // Each label must appear in brackets, as describe writes it, so only a view whose
            // whole text is the label counts.
            for (String label : new String[] {"查看日志", "服务器地址", "购买", "设置"}) {
                assertTrue(label, shown.indexOf("[" + label + "]") >= 0);
            }
            // Opening the main screen leads to one call on the robot socket path, which this waits
            // for.
            awaitCall("/robot/ws", 1);
        } finally {
            WebSocketConnection.INSTANCE.disconnect();
        }
    }

    private static void describe(View view, StringBuilder out) {
        // An invisible or gone view is skipped together with its whole subtree.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.append("  ").append(view.getClass().getSimpleName()).append(" [")
                    .append(((TextView) view).getText()).append("]\n");
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                describe(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }
}
