/*
 * The app's SharedPreferences wrapper. getInstance() is the default store, open/of a named one.
 * Every put takes a last boolean: true commits at once, false applies in the background. putInt
 * takes the value first and the key second.
 */
package util;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;

import com.blankj.utilcode.util.Utils;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class Prefs {

    /**
     * One instance per store name; a ConcurrentHashMap lets open be called from any thread.
     */
    private static final Map<String, Prefs> cache = new ConcurrentHashMap<>();

    public final SharedPreferences prefs;
    /**
     * The Application the store was opened from, which open compares to spot an instance cached
     * under an earlier Application.
     */
    private final Application app;

    private Prefs(Application app, String name) {
        this.app = app;
        this.prefs = app.getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    public static Prefs getInstance() {
        // packageName + "_preferences" is the file PreferenceManager.getDefaultSharedPreferences
        // uses, so both reach the same data.
        return open(Utils.getApp().getPackageName() + "_preferences");
    }

    public static Prefs open(String name) {
        Application app = Utils.getApp();
        Prefs p = cache.get(name);
        // A cached instance is reused only while Utils.getApp() returns the same Application;
        // otherwise a new one replaces it, as when a test runner creates a fresh application for
        // each test.
        if (p == null || p.app != app) {
            p = new Prefs(app, name);
            cache.put(name, p);
        }
        return p;
    }

    public static Prefs of(String name) {
        return open(name);
    }

    public SharedPreferences getPreferences() {
        return prefs;
    }

    public boolean getBoolean(String key, boolean def) {
        return prefs.getBoolean(key, def);
    }

    public int getInt(String key, int def) {
        return prefs.getInt(key, def);
    }

    public long getLong(String key, long def) {
        return prefs.getLong(key, def);
    }

    public String getString(String key, String def) {
        return prefs.getString(key, def);
    }

    public String getString(String key) {
        // A missing key gives "" rather than null.
        return prefs.getString(key, "");
    }

    public void putBoolean(String key, boolean value, boolean commit) {
        done(prefs.edit().putBoolean(key, value), commit);
    }

    /**
     * Unlike the other puts, there is no commit flag: the write is always applied in the
     * background.
     */
    public void putInt(int value, String key) {
        prefs.edit().putInt(key, value).apply();
    }

    public void putLong(String key, long value, boolean commit) {
        done(prefs.edit().putLong(key, value), commit);
    }

    public void putString(String key, String value, boolean commit) {
        done(prefs.edit().putString(key, value), commit);
    }

    public void put(String key, String value, boolean commit) {
        putString(key, value, commit);
    }

    /**
     * commit blocks until the value is on disk; apply updates memory at once and writes to disk
     * later.
     */
    private static void done(SharedPreferences.Editor editor, boolean commit) {
        if (commit) {
            editor.commit();
        } else {
            editor.apply();
        }
    }
}
