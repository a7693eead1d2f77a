/*
 * Stand-in for blankj utilcode's LogUtils (d, e, i, w: debug, error, info, warn). Each call goes
 * to logcat and, once a file writer is set (setFileWriter, done by the app's start), as one line
 * "time level [caller trace] text\n" to the day's file
 * LogWriter.externalLogDir()/util_<yyyy_MM_dd>_<process>.txt through that writer.
 */
package com.blankj.utilcode.util;

import android.app.Application;
import android.util.Log;

import app.automation.LogWriter;
import app.automation.StackTracer;

import java.io.File;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public final class LogUtils {

    public interface IFileWriter {
        void write(String file, String content);
    }

    private static final String TAG = "LogUtils";
    private static volatile IFileWriter fileWriter;

    public static void setFileWriter(IFileWriter writer) {
        fileWriter = writer;
    }

    public static void d(Object... contents) {
        log(Log.DEBUG, "D", contents);
    }

    public static void e(Object... contents) {
        log(Log.ERROR, "E", contents);
    }

    public static void i(Object... contents) {
        log(Log.INFO, "I", contents);
    }

    public static void w(Object... contents) {
        log(Log.WARN, "W", contents);
    }

    private static void log(int priority, String level, Object[] contents) {
        String text = body(contents);
        Log.println(priority, TAG, text);
        IFileWriter writer = fileWriter;
        if (writer == null) {
            return;
        }
        try {
            Date now = new Date();
            String line = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.US).format(now)
                    + " " + level + " [" + StackTracer.callerTrace(2) + "] " + text + "\n";
            writer.write(filePath(now), line);
        } catch (Throwable e) {
            Log.w(TAG, "log file write failed", e);
        }
    }

    static String filePath(Date now) {
        Application app = Utils.getApp();
        File dir = LogWriter.externalLogDir();
        String process = Application.getProcessName();
        if (process == null || process.isEmpty()) {
            process = app.getPackageName();
        }
        String date = new SimpleDateFormat("yyyy_MM_dd", Locale.US).format(now);
        return new File(dir, "util_" + date + "_" + process.replace(':', '_') + ".txt").getAbsolutePath();
    }

    private static String body(Object[] contents) {
        if (contents == null) {
            return "null";
        }
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < contents.length; i++) {
            if (i > 0) {
                sb.append(' ');
            }
            Object o = contents[i];
            if (o instanceof Throwable) {
                StringWriter sw = new StringWriter();
                ((Throwable) o).printStackTrace(new PrintWriter(sw));
                sb.append(sw.toString().trim());
            } else {
                sb.append(o);
            }
        }
        return sb.toString();
    }
}
