/*
 * Stand-in for blankj utilcode's ToastUtils (shortened method names): real android Toasts on the
 * main thread. a(text, duration) uses the given Toast duration, b(text) is short, c(text) is long.
 */
package com.blankj.utilcode.util;

import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

public final class ToastUtils {

    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    public static void a(CharSequence text, int duration) {
        show(text, duration);
    }

    public static void b(CharSequence text) {
        show(text, Toast.LENGTH_SHORT);
    }

    public static void c(CharSequence text) {
        show(text, Toast.LENGTH_LONG);
    }

    private static void show(final CharSequence text, final int duration) {
        final CharSequence shown = text == null ? "null" : text;
        if (Looper.myLooper() == Looper.getMainLooper()) {
            Toast.makeText(Utils.getApp(), shown, duration).show();
        } else {
            MAIN.post(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(Utils.getApp(), shown, duration).show();
                }
            });
        }
    }
}
