/*
 * Dims the screen after a quiet delay. Its settings live in the "auto_brightness" preferences that
 * ConfigSession writes: "enabled" and "delay_seconds" (1..86400, 60 by default). reschedule starts
 * the delay anew; when it runs out, dimRunnable lowers the brightness.
 */
package app.automation;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.blankj.utilcode.util.Utils;

import display.ScreenBrightness;

public final class AutoBrightness {
    public static final float DIM_LEVEL = 0.01F;
    public static final Handler handler = new Handler(Looper.getMainLooper());
    public static final Runnable dimRunnable = new Runnable() {
        @Override
        public void run() {
            if (isEnabled(Utils.getApp())) {
                ScreenBrightness.setBrightness(DIM_LEVEL);
            }
        }
    };

    public static Boolean isEnabled(Context context) {
        return context.getSharedPreferences("auto_brightness", Context.MODE_PRIVATE).getBoolean("enabled", false);
    }

    public static int getDelaySeconds(Context context) {
        return context.getSharedPreferences("auto_brightness", Context.MODE_PRIVATE).getInt("delay_seconds", 60);
    }

    public static void reschedule() {
        handler.removeCallbacks(dimRunnable);
        Context context = Utils.getApp();
        if (isEnabled(context)) {
            handler.postDelayed(dimRunnable, getDelaySeconds(context) * 1000L);
        }
    }
}
