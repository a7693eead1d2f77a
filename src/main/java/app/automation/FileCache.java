/*
 * A size-bounded cache over download roots. Each entry is one direct child of a root (the UUID
 * directory a download or import was saved in). acquire() marks a file as just used; trim()
 * deletes the least recently used entries until the roots hold at most maxBytes, never the entry
 * of the file acquired last.
 */
package app.automation;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import kotlin.io.FilesKt;

public final class FileCache {
    public final List<File> roots;
    public final long maxBytes;
    /** When true, acquire also stamps the entry directory, so the whole entry counts as used. */
    public final boolean touchEntry;
    private File lastAcquired;

    public FileCache(Collection<File> roots, long maxBytes, boolean touchEntry, Object unused, int defaultsMask) {
        this.roots = new ArrayList<>(roots);
        this.maxBytes = maxBytes;
        this.touchEntry = touchEntry;
    }

    public synchronized void acquire(File file) {
        long now = System.currentTimeMillis();
        file.setLastModified(now);
        File entry = entryOf(file);
        if (touchEntry && entry != null) {
            entry.setLastModified(now);
        }
        lastAcquired = file.getAbsoluteFile();
    }

    public synchronized void trim() {
        List<File> entries = new ArrayList<>();
        long total = 0;
        for (File root : roots) {
            File[] children = root.listFiles();
            if (children == null) {
                continue;
            }
            for (File child : children) {
                entries.add(child);
                total += sizeOf(child);
            }
        }
        Collections.sort(entries, new Comparator<File>() {
            @Override
            public int compare(File a, File b) {
                return Long.compare(lastUsed(a), lastUsed(b));
            }
        });
        File keep = lastAcquired == null ? null : entryOf(lastAcquired);
        for (File entry : entries) {
            if (total <= maxBytes) {
                break;
            }
            if (entry.equals(keep)) {
                continue;
            }
            long size = sizeOf(entry);
            if (FilesKt.deleteRecursively(entry)) {
                total -= size;
            }
        }
    }

    /** The direct child of a root that holds the file, or null when it is under no root. */
    private File entryOf(File file) {
        File current = file.getAbsoluteFile();
        while (current != null) {
            File parent = current.getParentFile();
            if (parent != null && roots.contains(parent)) {
                return current;
            }
            current = parent;
        }
        return null;
    }

    private static long sizeOf(File file) {
        if (file.isFile()) {
            return file.length();
        }
        long size = 0;
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                size += sizeOf(child);
            }
        }
        return size;
    }

    private static long lastUsed(File file) {
        long latest = file.lastModified();
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                latest = Math.max(latest, lastUsed(child));
            }
        }
        return latest;
    }
}
