/*
 * The floating status window. start() shows it (once) when the "showFlowWindow" preference allows
 * it: as an accessibility overlay through the connected ScreenMonitor, otherwise as an app overlay
 * when the overlay permission is granted. hide() removes it.
 */
package app.automation;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.blankj.utilcode.util.Utils;

import cn.cyranex.client.R;
import util.Prefs;

public final class FlowWindowStarter {
    /** The window being shown, or null. */
    public static View window;
    private static WindowManager windowManager;
    private static final Handler handler = new Handler(Looper.getMainLooper());

    private FlowWindowStarter() {
    }

    public static void start() {
        handler.post(FlowWindowStarter::showNow);
    }

    public static void hide() {
        handler.post(FlowWindowStarter::hideNow);
    }

    private static void showNow() {
        if (window != null || !Prefs.getInstance().getBoolean("showFlowWindow", true)) {
            return;
        }
        Context context;
        int type;
        if (WeworkServiceHolder.weworkService != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1) {
            context = WeworkServiceHolder.weworkService;
            type = WindowManager.LayoutParams.TYPE_ACCESSIBILITY_OVERLAY;
        } else if (Settings.canDrawOverlays(Utils.getApp())) {
            context = Utils.getApp();
            type = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY
                    : WindowManager.LayoutParams.TYPE_PHONE;
        } else {
            return;
        }
        TextView view = new TextView(context);
        view.setText(context.getString(R.string.app_name));
        view.setTextColor(Color.WHITE);
        view.setBackgroundColor(0x99000000);
        view.setPadding(12, 6, 12, 6);
        WindowManager.LayoutParams params = new WindowManager.LayoutParams(
                WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT, type,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL,
                PixelFormat.TRANSLUCENT);
        params.gravity = Gravity.TOP | Gravity.START;
        windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        windowManager.addView(view, params);
        window = view;
    }

    private static void hideNow() {
        if (window != null) {
            windowManager.removeView(window);
            window = null;
        }
    }
}
