package app.automation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.SystemClock;

import com.blankj.utilcode.util.LogUtils;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.Locale;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

// LogWriter: log lines through the app's installed writer, recovery/fallback/backoff, health
// persistence, expiry on the scheduler, listing order and the status texts.
@RunWith(RobolectricTestRunner.class)
public class LogWriterTest {
    private File dir;

    @Before
    public void reset() {
        LogWriter.retryGate.nextAttemptAt = 0L;
        LogWriter.usingFallback = false;
        LogWriter.currentLogFilePath = "";
        LogWriter.lastExternalPath = "";
        LogWriter.consecutiveFailureCount = 0;
        LogWriter.lastFailureTime = 0L;
        LogWriter.lastFailureType = "";
        dir = LogWriter.externalLogDir();
        for (File f : dir.listFiles()) {
            f.delete();
        }
    }

    private static String read(File f) throws Exception {
        return new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8);
    }

    private static String today() {
        return new SimpleDateFormat("yyyy_MM_dd", Locale.ROOT).format(new Date());
    }

    @Test
    public void logLineReachesDayFileWithCallerTrace() throws Exception {
        LogUtils.i("hello file");
        File[] files = dir.listFiles();
        assertEquals(1, files.length);
        assertTrue(files[0].getName().startsWith("util_" + today() + "_"));
        String text = read(files[0]);
        // Other threads of the run may log into the same day file, so the line is looked up in it.
        assertTrue(text, text.matches("(?s).* I \\[LogWriterTest\\.logLineReachesDayFileWithCallerTrace\\(LogWriterTest\\.java:[^\n]*\\] hello file\n.*"));
        assertEquals("正常", LogWriter.describeStatus());
        assertEquals(Boolean.TRUE, LogWriter.buildHealthReport().get("healthy"));
    }

    @Test
    public void failedWritesGoToRecoveryThenFallbackThenBackOff() throws Exception {
        String name = "util_2026_01_02_p.txt";
        new File(dir, name).mkdirs();
        LogWriter.writeLog("/elsewhere/" + name, "one\n");
        assertEquals("one\n", read(new File(dir, "util_2026_01_02_p_recovery_1.txt")));
        assertFalse(LogWriter.usingFallback);

        String name2 = "util_2026_01_03_p.txt";
        new File(dir, name2).mkdirs();
        Files.createSymbolicLink(new File(dir, "util_2026_01_03_p_recovery_1.txt").toPath(), new File(dir, "missing/x.txt").toPath());
        LogWriter.writeLog(name2, "two\n");
        File fallback = new File(LogWriter.fallbackDir(), "util_2026_01_03_p_fallback.txt");
        assertEquals("two\n", read(fallback));
        assertTrue(LogWriter.usingFallback);
        assertTrue(LogWriter.describeStatus().startsWith("内部降级"));

        LogWriter.usingFallback = false;
        LogWriter.currentLogFilePath = "";
        LogWriter.lastFailureType = "";
        LogWriter.loadHealth();
        assertTrue(LogWriter.usingFallback);
        assertEquals(fallback.getAbsolutePath(), LogWriter.currentLogFilePath);
        assertEquals("IO_ERROR", LogWriter.lastFailureType);

        LogWriter.writeLog("util_2026_01_04_" + "x".repeat(250) + ".txt", "lost\n");
        assertTrue(LogWriter.retryGate.nextAttemptAt > SystemClock.elapsedRealtime());
        assertEquals(1, LogWriter.consecutiveFailureCount);
        LogWriter.writeLog("util_2026_01_05_p.txt", "dropped\n");
        assertFalse(new File(dir, "util_2026_01_05_p.txt").exists());
    }

    @Test
    public void expiredLogsDeletedAndListNewestFirst() throws Exception {
        File old = new File(dir, "util_2000_01_01_p.txt");
        File yesterday = new File(dir, "util_" + new SimpleDateFormat("yyyy_MM_dd", Locale.ROOT).format(new Date(System.currentTimeMillis() - 86400000L)) + "_p.txt");
        File todayMain = new File(dir, "util_" + today() + "_p.txt");
        LogWriter.fallbackDir().mkdirs();
        File todayFallback = new File(LogWriter.fallbackDir(), "util_" + today() + "_p_fallback.txt");
        for (File f : new File[]{old, yesterday, todayMain, todayFallback}) {
            Files.write(f.toPath(), "x".getBytes(StandardCharsets.UTF_8));
        }
        // same date: the newer modification time comes first, whatever the names' order
        todayMain.setLastModified(5_000_000L);
        todayFallback.setLastModified(1_000_000L);

        LogWriter.scheduler.submit(LogWriter::deleteExpiredLogs).get();

        assertFalse(old.exists());
        assertEquals(Arrays.asList(todayMain, todayFallback, yesterday), LogWriter.listLogFiles());
        assertEquals(3, LogWriter.buildHealthReport().get("logFileCount"));
        assertEquals("1.50 KiB", LogWriter.formatSize(1536L));
    }
}
