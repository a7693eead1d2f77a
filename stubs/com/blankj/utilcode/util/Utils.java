/*
 * Stand-in for blankj utilcode's Utils (com.blankj:utilcodex, an AAR needing androidx that is not
 * served). getApp() returns the running Application: the process's current Application as
 * android.app.ActivityThread reports it.
 */
package com.blankj.utilcode.util;

import android.app.Application;

public final class Utils {

    public static Application getApp() {
        Application current = currentApplication();
        if (current != null) {
            return current;
        }
        throw new NullPointerException("Utils: no running Application");
    }

    private static Application currentApplication() {
        try {
            return (Application) Class.forName("android.app.ActivityThread").getMethod("currentApplication").invoke(null);
        } catch (Throwable e) {
            return null;
        }
    }
}
