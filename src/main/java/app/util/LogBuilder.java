/*
 * String building helpers for log and toast texts.
 */
package app.util;

/**
 * Static string helpers: concat joins a string with any value's string form; begin, newBuilder and
 * create all start a StringBuilder with one string; beginWith appends three strings in order.
 */
public final class LogBuilder {

    public static String concat(String a, Object b) {
        return a + b;
    }

    public static StringBuilder begin(String s) {
        return new StringBuilder(s);
    }

    public static StringBuilder beginWith(String a, String b, String c) {
        return new StringBuilder().append(a).append(b).append(c);
    }

    public static StringBuilder newBuilder(String s) {
        return begin(s);
    }

    public static StringBuilder create(String s) {
        return begin(s);
    }
}
