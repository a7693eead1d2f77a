/*
 * Appends text to log files, keeps health data about those writes in the "log_health" preferences,
 * deletes old logs and builds a status line and a health report. writeLog runs under lock. It
 * keeps only the file name it is given and puts it in externalLogDir. It tries the current path
 * first, then a numbered recovery file beside the external one, then a file in fallbackDir. If all
 * three fail it arms retryGate, and calls are dropped until the backoff ends. Every success goes
 * through updateCurrentPath and every failure through recordFailure; both write the shared
 * volatile fields with saveHealth, and loadHealth reads them back.
 */
package app.automation;

import android.os.StatFs;
import android.os.SystemClock;

import util.Prefs;

import com.blankj.utilcode.util.Utils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.Charset;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Comparator;
import java.util.Date;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Objects;
import java.util.Set;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import kotlin.ResultKt;
import kotlin.collections.CollectionsKt;
import kotlin.io.FilesKt;
import kotlin.text.MatchResult;
import kotlin.text.Regex;
import kotlin.text.StringsKt;

public final class LogWriter {

    /**
     * nextAttemptAt is compared with SystemClock.elapsedRealtime, so the backoff counts time since
     * boot and ignores wall-clock changes; 0 means no backoff.
     */
    public static final RateWindow retryGate = new RateWindow();
    /**
     * writeLog holds this for its whole sequence of attempts, so the path fields, recoveryCounters
     * and lastError change together for one write.
     */
    public static final Object lock = new Object();
    /**
     * Accepts only names that end in .txt or .log and contain four, two and two digits joined by
     * underscores, with an underscore on each side of that stamp.
     */
    public static final Regex logFilePattern = new Regex(".*_[0-9]{4}_[0-9]{2}_[0-9]{2}_.*\\.(txt|log)$");
    /**
     * Group 1 is the first digit stamp in a name; extractDate returns it and it is matched as
     * yyyy_MM_dd.
     */
    public static final Regex datePattern = new Regex("([0-9]{4}_[0-9]{2}_[0-9]{2})");
    /**
     * Holds the last recovery index handed out for each original absolute path. It lives only in
     * memory, but recoveryFile also skips names that already exist.
     */
    public static final LinkedHashMap<String, Integer> recoveryCounters = new LinkedHashMap<>();

    public static final ScheduledExecutorService scheduler = Executors.newSingleThreadScheduledExecutor();
    public static volatile boolean ready = false;
    /**
     * True while writes go to the file in fallbackDir; while it is set, writeLog tries every five
     * minutes to move back to the external directory.
     */
    public static volatile boolean usingFallback = false;
    public static volatile long lastRecoveryAttempt = 0L;
    /**
     * Set by saveHealth and used by updateCurrentPath to save ordinary successes at most once a
     * minute.
     */
    public static volatile long lastSaveTime = 0L;
    public static volatile long lastAttemptTime = 0L;
    public static volatile long lastSuccessTime = 0L;
    public static volatile long lastFailureTime = 0L;
    public static volatile int consecutiveFailureCount = 0;
    public static volatile String lastFailureType = "";
    public static volatile String lastFailureMessage = "";
    public static volatile String currentLogFilePath = "";
    /**
     * The external target from the last call; when it changes, writeLog starts over on the new
     * external file.
     */
    public static volatile String lastExternalPath = "";
    public static volatile long currentLogFileSize = 0L;
    /**
     * Set by writeToFile, null after a success and the Throwable after a failure; writeLog reads
     * it right after failed writes.
     */
    public static Throwable lastError = null;

    /**
     * Appends content exactly as given and adds no line break. While the backoff runs, content is
     * dropped and nothing is recorded.
     */
    public static final void writeLog(String requestedPath, String content) {
        synchronized (lock) {
            // Wall-clock time stamps the health fields. The backoff check below uses elapsed time
            // instead.
            long nowt = System.currentTimeMillis();
            // Writing is skipped while the backoff after a complete failure is still running
            if (SystemClock.elapsedRealtime() >= retryGate.nextAttemptAt) {
                lastAttemptTime = nowt;
                // For example, a requestedPath whose name is "app.log" becomes
                // externalLogDir/app.log, whatever directory the caller gave.
                String externalPath = new File(externalLogDir(), new File(requestedPath).getName()).getAbsolutePath();
                // A new target name starts again on the external file and leaves fallback mode, so
                // a recovery or fallback path chosen for the old name is not reused. It also
                // overrides the path and fallback flag restored by loadHealth, because
                // lastExternalPath starts empty.
                if (!Objects.equals(lastExternalPath, externalPath)) {
                    lastExternalPath = externalPath;
                    currentLogFilePath = externalPath;
                    usingFallback = false;
                }
                // While on the fallback file, try to get back to the external directory every five minutes
                if (usingFallback && nowt - lastRecoveryAttempt >= TimeUnit.MINUTES.toMillis(5)) {
                    // The time is set before the attempt, so a failed probe also waits another
                    // five minutes.
                    lastRecoveryAttempt = nowt;
                    // Each probe asks recoveryFile for a fresh numbered name, which advances the
                    // counter even when the write fails.
                    File recovery = recoveryFile(new File(externalPath));
                    String recoveryPath = recovery.getAbsolutePath();
                    if (writeToFile(recoveryPath, content)) {
                        currentLogFilePath = recoveryPath;
                        usingFallback = false;
                        updateCurrentPath(recoveryPath, nowt, true);
                        return;
                    }
                }

                // This may be a recovery or fallback file chosen by an earlier call, not the
                // external name.
                String target = currentLogFilePath;
                if (StringsKt.isBlank(target)) {
                    target = externalPath;
                }
                if (writeToFile(target, content)) {
                    updateCurrentPath(target, nowt, false);
                    return;
                }

                // Captured here because the later writeToFile calls overwrite lastError.
                Throwable error = lastError;
                // When the external write ran out of space, the recovery file in the same
                // directory is skipped and the internal fallback is tried directly.
                File recovery = classifyError(error).equals("NO_SPACE") ? null : recoveryFile(new File(externalPath));
                // The recovery file is skipped when it is the path that just failed.
                if (recovery != null && !Objects.equals(recovery.getAbsolutePath(), target)) {
                    if (writeToFile(recovery.getAbsolutePath(), content)) {
                        currentLogFilePath = recovery.getAbsolutePath();
                        usingFallback = false;
                        // recordFailure runs before updateCurrentPath. The failure type and
                        // message stay, but the success then clears the count and the backoff. In
                        // the other order the count would be left at 1.
                        recordFailure(error, target, nowt);
                        updateCurrentPath(recovery.getAbsolutePath(), nowt, true);
                        return;
                    }
                }
                File fallback = fallbackFile(new File(externalPath));
                // If the fallback file is the target that just failed, it is not tried again.
                if (!Objects.equals(fallback.getAbsolutePath(), target)) {
                    if (writeToFile(fallback.getAbsolutePath(), content)) {
                        currentLogFilePath = fallback.getAbsolutePath();
                        // This flag turns on the five-minute probe above, so later writes keep
                        // trying to return to the external directory.
                        usingFallback = true;
                        recordFailure(error, target, nowt);
                        updateCurrentPath(fallback.getAbsolutePath(), nowt, true);
                        return;
                    }
                }
                // Every attempt failed. Until backoffMillis has passed, later calls return without
                // writing.
                retryGate.nextAttemptAt = SystemClock.elapsedRealtime() + retryGate.backoffMillis;
                Throwable lastThrowable = lastError;
                // The failure is recorded against the fallback path, the last one tried. It uses
                // the newest error, or the earlier one if the last write left none.
                recordFailure(lastThrowable != null ? lastThrowable : error, fallback.getAbsolutePath(), nowt);
            }
        }
    }

    /**
     * Creates any missing parent directories and the file, then appends the UTF-8 bytes of
     * message. It returns true with lastError cleared, or false with lastError set, because any
     * Throwable is caught.
     */
    public static boolean writeToFile(String path, String message) {
        File file = new File(path);
        boolean createdNew = false;
        try {
            File parent = file.getParentFile();
            if (parent != null && !parent.exists() && !parent.mkdirs()) {
                lastError = new IOException("Cannot create log directory: " + parent.getAbsolutePath());
                return false;
            }
            // Remembers whether this call made the file, so that a failed first write does not
            // leave an empty file behind.
            createdNew = file.createNewFile();
            try (FileOutputStream fos = new FileOutputStream(file, true)) {
                fos.write(message.getBytes(Charset.forName("UTF-8")));
                fos.flush();
            }
            lastError = null;
            return true;
        } catch (Throwable e) {
            lastError = e;
            try {
                // Deletes only a file that this call created and that is still empty, so existing
                // log content is never removed here.
                if (createdNew && file.length() == 0L) {
                    file.delete();
                }
            } catch (Throwable t) {
                // A failure during the cleanup is kept out of lastError, which still holds the
                // write error.
                ResultKt.createFailure(t);
            }
            return false;
        }
    }

    /**
     * The directory is not created here; fallbackFile creates it before use.
     */
    public static File fallbackDir() {
        return new File(Utils.getApp().getFilesDir(), "log_fallback");
    }

    /**
     * getExternalFilesDir returns null when external storage is unavailable; logs then go to a
     * "log" directory under getFilesDir.
     */
    public static File externalLogDir() {
        File directory = Utils.getApp().getExternalFilesDir("log");
        if (directory == null) {
            directory = new File(Utils.getApp().getFilesDir(), "log");
        }
        return directory;
    }

    /**
     * For example, "app.log" maps to log_fallback/app_fallback.log, and a name with no extension
     * gets ".txt". Every failure for one original appends to this same file.
     */
    public static File fallbackFile(File original) {
        File directory = fallbackDir();
        if (!directory.exists()) {
            directory.mkdirs();
        }
        String baseName = FilesKt.getNameWithoutExtension(original);
        String extension = FilesKt.getExtension(original);
        if (StringsKt.isBlank(extension)) {
            extension = "txt";
        }
        return new File(directory, baseName + "_fallback." + extension);
    }

    /**
     * Clears the backoff, records the success and resets the failure count. emergency forces a
     * save. Otherwise the save is throttled: with lastSaveTime 1000000, a success at 1030000 is
     * not saved, and one at 1060000 is.
     */
    public static void updateCurrentPath(String path, long nowt, boolean emergency) {
        retryGate.nextAttemptAt = 0L;
        currentLogFilePath = path;
        lastSuccessTime = nowt;
        consecutiveFailureCount = 0;
        // The size is read back from disk after the append, so it includes earlier content of the
        // file.
        currentLogFileSize = new File(path).length();
        if (emergency || nowt - lastSaveTime >= 60000L) {
            saveHealth(nowt);
        }
    }

    /**
     * Picks the next unused name, baseName_recovery_N.ext, beside the original file. For example,
     * if the stored index is 2 and app_recovery_3.log already exists, it returns
     * app_recovery_4.log and stores 4. The number stays taken even if the write then fails.
     */
    public static File recoveryFile(File original) {
        String baseName = FilesKt.getNameWithoutExtension(original);
        String extension = FilesKt.getExtension(original);
        if (StringsKt.isBlank(extension)) {
            extension = "txt";
        }
        String key = original.getAbsolutePath();
        int index = recoveryCounters.get(key) != null ? (int) recoveryCounters.get(key) : 0;
        index = index + 1;
        File candidate = new File(original.getParentFile(), baseName + "_recovery_" + index + "." + extension);
        while (candidate.exists()) {
            index = index + 1;
            candidate = new File(original.getParentFile(), baseName + "_recovery_" + index + "." + extension);
        }
        recoveryCounters.put(key, index);
        return candidate;
    }

    /**
     * Increments the failure count and always saves health at once. For a null error the message
     * is "WRITE_FAILED @ path". Otherwise it is the simple class name, then the first 300
     * characters of the message, then the path.
     */
    public static void recordFailure(Throwable error, String attemptedPath, long nowt) {
        lastFailureTime = nowt;
        consecutiveFailureCount++;
        lastFailureType = classifyError(error);
        StringBuilder buffer = new StringBuilder();
        buffer.append(error != null ? error.getClass().getSimpleName() : "WRITE_FAILED");
        String errorMessage = error != null ? error.getMessage() : null;
        if (errorMessage != null && !StringsKt.isBlank(errorMessage)) {
            buffer.append(": ").append(StringsKt.take(errorMessage, 300));
        }
        lastFailureMessage = buffer.append(" @ ").append(attemptedPath).toString();
        saveHealth(nowt);
    }

    /**
     * Reads back the keys written by saveHealth. On any error the rest is skipped, and fields read
     * before it keep their new values. The path and fallback flag last only until the first
     * writeLog, which resets them when it sees a new external target.
     */
    public static void loadHealth() {
        try {
            Prefs safeSP = Prefs.of("log_health");
            lastAttemptTime = safeSP.getLong("lastAttemptTime", 0);
            lastSuccessTime = safeSP.getLong("lastSuccessTime", 0);
            lastFailureTime = safeSP.getLong("lastFailureTime", 0);
            consecutiveFailureCount = safeSP.getInt("consecutiveFailureCount", 0);
            lastFailureType = safeSP.getString("lastFailureType", "");
            lastFailureMessage = safeSP.getString("lastFailureMessage", "");
            currentLogFilePath = safeSP.getString("currentLogFilePath", "");
            currentLogFileSize = safeSP.getLong("currentLogFileSize", 0);
            usingFallback = safeSP.getBoolean("usingFallback", false);
        } catch (Throwable ignored) {
        }
    }

    /**
     * lastSaveTime is updated even if the save throws, so the one-minute throttle still applies
     * after a failed save.
     */
    public static void saveHealth(long timestamp) {
        lastSaveTime = timestamp;
        try {
            Prefs safeSP = Prefs.of("log_health");
            safeSP.putLong("lastAttemptTime", lastAttemptTime, false);
            safeSP.putLong("lastSuccessTime", lastSuccessTime, false);
            safeSP.putLong("lastFailureTime", lastFailureTime, false);
            safeSP.putInt(consecutiveFailureCount, "consecutiveFailureCount");
            safeSP.putString("lastFailureType", lastFailureType, false);
            safeSP.putString("lastFailureMessage", lastFailureMessage, false);
            safeSP.putString("currentLogFilePath", currentLogFilePath, false);
            safeSP.putLong("currentLogFileSize", currentLogFileSize, false);
            safeSP.putBoolean("usingFallback", usingFallback, true);
        } catch (Throwable ignored) {
        }
    }

    /**
     * Matches the lower-cased message by substring, and the first group that matches wins. For
     * example, "write failed: ENOSPC" gives NO_SPACE. An error with no match gives IO_ERROR, and a
     * null error gives WRITE_FAILED.
     */
    public static String classifyError(Throwable error) {
        String message = (error != null ? error.getMessage() : null) != null ? error.getMessage() : "";
        String normalized = message.toLowerCase(Locale.ROOT);
        if (StringsKt.contains(normalized, "no space", false) || StringsKt.contains(normalized, "enospc", false)) {
            return "NO_SPACE";
        }
        if (StringsKt.contains(normalized, "read-only", false) || StringsKt.contains(normalized, "erofs", false)) {
            return "READ_ONLY";
        }
        if (StringsKt.contains(normalized, "permission", false) || StringsKt.contains(normalized, "eacces", false)) {
            return "PERMISSION_DENIED";
        }
        return error != null ? "IO_ERROR" : "WRITE_FAILED";
    }

    /**
     * The cutoff is midnight six days before today, so files dated today and the six days before
     * are kept. It scans the external, fallback and "log_dispatch" directories, and a directory
     * that cannot be listed is skipped.
     */
    public static void deleteExpiredLogs() {
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        calendar.add(Calendar.DAY_OF_YEAR, -6);
        Date cutoff = calendar.getTime();
        List<File> directories = CollectionsKt.listOf(
                externalLogDir(),
                fallbackDir(),
                new File(Utils.getApp().getFilesDir(), "log_dispatch")
        );
        for (File directory : directories) {
            File[] files = directory.listFiles();
            if (files == null) {
                continue;
            }
            for (File file : files) {
                String dateText = extractDate(file.getName());
                if (dateText != null) {
                    Date fileDate = null;
                    try {
                        fileDate = new SimpleDateFormat("yyyy_MM_dd", Locale.ROOT).parse(dateText);
                    } catch (Exception ignored) {
                    }
                    if (fileDate != null && fileDate.before(cutoff)) {
                        file.delete();
                    }
                    // A file with a date stamp is decided by its name only and never by the
                    // snapshot rule below.
                    continue;
                }
                // Files with no date stamp are deleted only when they end in ".snapshot" and were
                // last modified before the cutoff.
                if (StringsKt.endsWith(file.getName(), ".snapshot", false) && file.lastModified() < cutoff.getTime()) {
                    file.delete();
                }
            }
        }
    }

    /**
     * The status counts as normal only with no current failures and a success in the last six
     * minutes; a normal status then shows whether fallback is in use. A failure in the last 24
     * hours adds a note that names either no space or a general write failure.
     */
    public static String describeStatus() {
        boolean normal = consecutiveFailureCount == 0
                && lastSuccessTime > 0L
                && System.currentTimeMillis() - lastSuccessTime <= TimeUnit.MINUTES.toMillis(6);
        String status = normal ? (usingFallback ? "内部降级" : "正常") : "异常";
        long sinceFailure = System.currentTimeMillis() - lastFailureTime;
        // sinceFailure >= 0 ignores failure times that lie ahead of the current clock.
        boolean recentFailure = lastFailureTime > 0L
                && sinceFailure >= 0L
                && sinceFailure <= TimeUnit.HOURS.toMillis(24);
        String type = Objects.equals(lastFailureType, "NO_SPACE") ? "空间不足" : "写入失败";
        if (recentFailure) {
            status = status + "（24小时内发生" + type + "）";
        }
        return status;
    }

    /**
     * A negative value, such as the -1 buildHealthReport stores when StatFs fails, gives an
     * "unknown" label. For example, 1023 gives "1023 B", 1536 gives "1.50 KiB" and 5242880 gives
     * "5.00 MiB".
     */
    public static String formatSize(long bytes) {
        if (bytes < 0L) {
            return "未知";
        }
        if (bytes < 1024L) {
            return bytes + " B";
        }
        if (bytes < 1024L * 1024L) {
            return String.format(Locale.ROOT, "%.2f KiB", bytes / 1024.0);
        }
        return String.format(Locale.ROOT, "%.2f MiB", bytes / 1024.0 / 1024.0);
    }

    /**
     * Uses the same six-minute rule as describeStatus for "healthy". Directory size and file count
     * cover only what listLogFiles returns, which is the external and fallback directories.
     */
    public static LinkedHashMap<String, Object> buildHealthReport() {
        ArrayList<File> files = listLogFiles();
        long nowt = System.currentTimeMillis();
        boolean healthy = consecutiveFailureCount == 0
                && lastSuccessTime > 0L
                && nowt - lastSuccessTime <= TimeUnit.MINUTES.toMillis(6);

        long total = 0;
        for (File file : files) {
            total += file.length();
        }
        // Stays -1 when StatFs cannot read the external directory.
        long available = -1;
        try {
            File externalDir = externalLogDir();
            StatFs stat = new StatFs(externalDir.getAbsolutePath());
            available = stat.getAvailableBytes();
        } catch (Throwable ignored) {
        }
        LinkedHashMap<String, Object> report = new LinkedHashMap<>();
        report.put("healthy", healthy);
        report.put("lastAttemptTime", lastAttemptTime);
        report.put("lastSuccessTime", lastSuccessTime);
        report.put("lastFailureTime", lastFailureTime);
        report.put("consecutiveFailureCount", consecutiveFailureCount);
        report.put("lastFailureType", lastFailureType);
        report.put("lastFailureMessage", lastFailureMessage);
        report.put("currentLogFilePath", currentLogFilePath);
        report.put("currentLogFileSize", currentLogFileSize);
        report.put("logDirectorySize", total);
        report.put("availableStorage", available);
        report.put("usingFallback", usingFallback);
        report.put("logFileCount", files.size());

        ArrayList<String> dates = new ArrayList<>();
        for (File file : files) {
            String dateText = extractDate(file.getName());
            if (dateText != null) {
                dates.add(dateText);
            }
        }
        Set<String> set = CollectionsKt.toSet(dates);
        List<String> missingDates = new ArrayList<>();
        Calendar calendar = Calendar.getInstance();
        // Dates of the last seven days that have no log file
        for (int i = 0; i < 7; i++) {
            String fileSuffix = new SimpleDateFormat("yyyy_MM_dd", Locale.ROOT).format(calendar.getTime());
            if (!set.contains(fileSuffix)) {
                missingDates.add(StringsKt.replace(fileSuffix, '_', '-', false));
            }
            calendar.add(Calendar.DAY_OF_YEAR, -1);
        }
        report.put("missingRecentDates", CollectionsKt.joinToString(missingDates, ",", "", "", -1, "...", null));
        return report;
    }

    /**
     * Collects regular files from the external and fallback directories whose names match
     * logFilePattern, leaving out ".snapshot" files. It then drops repeated absolute paths and
     * sorts by the date stamp with LogFileDateComparator, wrapped in TieBreakingComparator.
     */
    public static ArrayList<File> listLogFiles() {
        List<File> roots = CollectionsKt.listOf(externalLogDir(), fallbackDir());
        ArrayList<File> all = new ArrayList<>();
        for (File root : roots) {
            File[] files = root.listFiles();
            Iterable<File> selected;
            if (files != null) {
                ArrayList<File> matching = new ArrayList<>();
                for (File file : files) {
                    if (file.isFile()
                            && !StringsKt.endsWith(file.getName(), ".snapshot", false)
                            && logFilePattern.matches(file.getName())) {
                        matching.add(file);
                    }
                }
                selected = matching;
            } else {
                selected = CollectionsKt.emptyList();
            }
            CollectionsKt.addAll(all, selected);
        }
        HashSet<String> seen = new HashSet<>();
        ArrayList<File> deduplicated = new ArrayList<>();
        for (File file : all) {
            if (seen.add(file.getAbsolutePath())) {
                deduplicated.add(file);
            }
        }

        int size = CollectionsKt.collectionSizeOrDefault(deduplicated, 10);
        List<LogFileOrder> orders = new ArrayList<>(size);
        for (File file : deduplicated) {
            String date = extractDate(file.getName());
            // Every name that passed logFilePattern contains a stamp that datePattern finds, so
            // the "" default is only a guard.
            orders.add(new LogFileOrder(file, date != null ? date : "", file.lastModified()));
        }

        Comparator<LogFileOrder> byDate = new LogFileDateComparator<>();
        Comparator<LogFileOrder> comparator = new TieBreakingComparator<>(byDate);
        List<LogFileOrder> result = CollectionsKt.sortedWith(orders, comparator);

        size = CollectionsKt.collectionSizeOrDefault(result, 10);
        ArrayList<File> sortedFiles = new ArrayList<>(size);
        for (LogFileOrder order : result) {
            sortedFiles.add(order.file);
        }
        return sortedFiles;
    }

    /**
     * Returns the first digit stamp in the name as written, or null when there is none. The digits
     * are not checked as a real date here.
     */
    public static String extractDate(String fileName) {
        MatchResult match = datePattern.find(fileName, 0);
        return match != null ? CollectionsKt.getOrNull(match.getGroupValues(), 1) : null;
    }

    /**
     * Holds the file with its stamp text and modification time so they are read once for sorting.
     * equals and hashCode use all three fields.
     */
    public static final class LogFileOrder {
        public final File file;
        public final String date;
        public final long modified;

        public LogFileOrder(File file, String date, long modified) {
            this.file = file;
            this.date = date;
            this.modified = modified;
        }

        @Override
        public final int hashCode() {
            int result = file.hashCode() * 31;
            result = (date.hashCode() + result) * 31;
            return Long.hashCode(modified) + result;
        }

        @Override
        public final String toString() {
            return "LogFileOrder(file=" + file + ", date=" + date + ", modified=" + modified + ')';
        }

        @Override
        public final boolean equals(Object other) {
            if (this == other) {
                return true;
            }
            if (!(other instanceof LogFileOrder)) {
                return false;
            }
            LogFileOrder order = (LogFileOrder) other;
            if (!Objects.equals(file, order.file)) {
                return false;
            }
            if (!Objects.equals(date, order.date)) {
                return false;
            }
            return modified == order.modified;
        }
    }
}
