/*
 * Screen brightness through the system settings: setAutoAdjust switches the automatic brightness
 * mode, setBrightness sets a level from 0 to 1 (-1 gives the level back that was there before the
 * first dimming). Both need the WRITE_SETTINGS grant and do nothing without it.
 */
package display;

import android.content.ContentResolver;
import android.content.Context;
import android.provider.Settings;

import com.blankj.utilcode.util.Utils;

public final class ScreenBrightness {
    // The system level (0..255) saved before the first dimming, -1 while none is saved.
    public static int savedLevel = -1;

    public static boolean setAutoAdjust(boolean auto) {
        Context context = Utils.getApp();
        if (!Settings.System.canWrite(context)) {
            return false;
        }
        return Settings.System.putInt(context.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS_MODE,
                auto ? Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC : Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL);
    }

    public static boolean setBrightness(float level) {
        Context context = Utils.getApp();
        if (!Settings.System.canWrite(context)) {
            return false;
        }
        ContentResolver resolver = context.getContentResolver();
        if (level < 0.0F) {
            if (savedLevel < 0) {
                return false;
            }
            boolean done = Settings.System.putInt(resolver, Settings.System.SCREEN_BRIGHTNESS, savedLevel);
            savedLevel = -1;
            return done;
        }
        if (savedLevel < 0) {
            savedLevel = Settings.System.getInt(resolver, Settings.System.SCREEN_BRIGHTNESS, 128);
        }
        return Settings.System.putInt(resolver, Settings.System.SCREEN_BRIGHTNESS, Math.round(Math.min(level, 1.0F) * 255));
    }
}
