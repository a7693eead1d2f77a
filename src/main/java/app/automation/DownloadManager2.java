/*
 * Downloads or imports files into per-directory, size-bounded caches. downloadFile checks for an
 * http/https URL, picks a file name and saves through saveAtomically into a fresh UUID-named
 * subdirectory of the download directory. getCachedFile reuses a local file in place or copies it
 * the same way. saveAtomically writes a temporary .part file, checks it, renames it to the final
 * name and then runs onSaved. Caches live in the static cacheRoots map.
 */
package app.automation;

import java.io.File;
import java.io.IOException;
import java.net.URI;
import java.net.URLDecoder;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.UUID;

import app.wework.DownloadRetryAction;
import app.wework.FileAssignAction;
import cache.CacheUtils;
import kotlin.Result;
import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.collections.CollectionsKt;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;

public final class DownloadManager2 {
    public static final DownloadManager2 INSTANCE = new DownloadManager2();
    /**
     * Keyed by absolute root directory. findCacheRoot checks a file's parent and then its
     * grandparent, which matches files saved one UUID directory below the root.
     */
    public static final LinkedHashMap<File, FileCache> cacheRoots = new LinkedHashMap<>();

    public static File downloadFile(DownloadManager2 manager, File downloadDir, String fileUrl, String fileName, FileAssignAction fileAssignAction, DownloadRetryAction downloadRetryAction) throws IOException {
        String resolvedName;
        Object decoded;
        String lowerScheme;
        Object parsed;
        // A null URL is replaced by an empty string before parsing.
        String trimmedUrl = StringsKt.trim(fileUrl == null ? "" : fileUrl).toString();
        try {
            parsed = new URI(trimmedUrl);
        } catch (Throwable e) {
            parsed = ResultKt.createFailure(e);
        }
        // A parse result that is a Result.Failure counts as no URI, leaving valid false and leading to
        // the IllegalArgumentException below.
        if (parsed instanceof Result.Failure) {
            parsed = null;
        }
        URI uri = (URI) parsed;
        boolean valid = false;
        if (uri != null) {
            Collection schemes = CollectionsKt.listOf(new String[]{"http", "https"});
            String scheme = uri.getScheme();
            if (scheme != null) {
                // The scheme is lowercased with Locale.ROOT, so HTTPS or Http also pass. A missing
                // scheme fails, as does a null host or a blank one.
                lowerScheme = scheme.toLowerCase(Locale.ROOT);
                Intrinsics.checkNotNullExpressionValue(lowerScheme, "this as java.lang.String).toLowerCase(Locale.ROOT)");
            } else {
                lowerScheme = null;
            }
            if (schemes.contains(lowerScheme)) {
                String host = uri.getHost();
                if (!(host == null || StringsKt.isBlank(host))) {
                    valid = true;
                }
            }
        }
        if (!valid) {
            throw new IllegalArgumentException("fileUrl 必须是 HTTP/HTTPS 下载地址");
        }
        if (fileName == null || StringsKt.isBlank(fileName)) {
            // derive the name from the last path segment of the URL
            try {
                String rawPath = uri.getRawPath();
                if (rawPath == null) {
                    rawPath = "";
                }
                decoded = URLDecoder.decode(StringsKt.replace(StringsKt.substringAfterLast(rawPath, '/', rawPath), "+", "%2B", false), "UTF-8");
            } catch (Throwable e) {
                decoded = ResultKt.createFailure(e);
            }
            String decodedName = (String) (!(decoded instanceof Result.Failure) ? decoded : null);
            if (decodedName != null) {
                resolvedName = CacheUtils.sanitizeFileName(decodedName);
            } else {
                // This is reached when decoding threw, for example on a malformed percent escape;
                // the random UUID keeps fallback names distinct.
                resolvedName = "download-" + UUID.randomUUID() + ".bin";
            }
        } else {
            resolvedName = fileName;
        }
        // 314572800 bytes = 300 MiB, used for the cache and the download limit
        FileCache cache = manager.getOrCreateCache(downloadDir, 314572800L);
        // Each download gets its own random subdirectory, so equal file names never collide. The
        // name is sanitized again even when the caller supplied it.
        File entryDir = new File(downloadDir, UUID.randomUUID().toString());
        File target = new File(entryDir, CacheUtils.sanitizeFileName(resolvedName)).getAbsoluteFile();
        Intrinsics.checkNotNullExpressionValue(target, "target");
        // The caller learns the final absolute path before any bytes are written.
        fileAssignAction.invoke(target);
        try {
            String name = target.getName();
            Intrinsics.checkNotNullExpressionValue(name, "target.name");
            // FileProcessAction receives the saved file with the cache. SizeLimitedWriter fills
            // the part file, given the retry action, the URL and the same byte limit.
            return manager.saveAtomically(entryDir, name, new FileProcessAction(cache), new SizeLimitedWriter(downloadRetryAction, trimmedUrl, 314572800L));
        } finally {
            // File.delete removes only an empty directory, so after a successful save the
            // directory holding the file stays, while after a failure the emptied directory goes.
            entryDir.delete();
        }
    }

    public final synchronized File getCachedFile(File source, File downloadDir, String fileName) throws IOException {
        String safeName = CacheUtils.sanitizeFileName(fileName);
        if (!source.isFile() || !source.canRead() || source.length() == 0) {
            throw new IOException("本地文件不存在、不可读或为空，可能已被清理，请重新下载: " + source.getAbsolutePath());
        }
        source.setLastModified(System.currentTimeMillis());
        // A source that already has the sanitized name is returned in place and, if it lies under
        // a known cache root, is acquired there.
        if (Intrinsics.areEqual(source.getName(), safeName)) {
            FileCache cacheRoot = findCacheRoot(source);
            if (cacheRoot != null) {
                File absoluteSource = source.getAbsoluteFile();
                Intrinsics.checkNotNullExpressionValue(absoluteSource, "source.absoluteFile");
                cacheRoot.acquire(absoluteSource);
            }
            return source;
        }
        // Otherwise the content is copied through LocalSource into a new UUID directory. On
        // failure that directory is deleted and the exception is rethrown.
        File file = new File(downloadDir, UUID.randomUUID().toString());
        try {
            LocalSource localSource = new LocalSource(source);
            return saveAtomically(file, safeName, NoOpFileCallback.INSTANCE, localSource);
        } catch (Exception e) {
            file.delete();
            throw e;
        }
    }

    // Looks up the cache for the file's directory or its parent.
    public static FileCache findCacheRoot(File file) {
        // A file with no parent gives null; for root/uuid/a.pdf, root/uuid is tried first and then
        // root.
        File parentFile = file.getAbsoluteFile().getParentFile();
        if (parentFile == null) {
            return null;
        }
        LinkedHashMap<File, FileCache> roots = cacheRoots;
        FileCache fileCache = roots.get(parentFile);
        return fileCache == null ? roots.get(parentFile.getParentFile()) : fileCache;
    }

    public final synchronized FileCache getOrCreateCache(File root, long maxBytes) {
        LinkedHashMap<File, FileCache> roots;
        roots = cacheRoots;
        File absoluteFile = root.getAbsoluteFile();
        Intrinsics.checkNotNullExpressionValue(absoluteFile, "root.absoluteFile");
        // The first call for a root fixes its maxBytes, and later calls with another limit get the
        // existing cache unchanged.
        FileCache fileCache = roots.get(absoluteFile);
        if (fileCache == null) {
            fileCache = new FileCache(CollectionsKt.listOf(root.getAbsoluteFile()), maxBytes, true, null, 8);
            roots.put(absoluteFile, fileCache);
        }
        return fileCache;
    }

    // Writes into a temporary part file, then renames it to the final name.
    public final File saveAtomically(File dir, String fileName, Function1<? super File, Unit> onSaved, Function1<? super File, Unit> writer) throws IOException {
        Intrinsics.checkNotNullParameter(onSaved, "onSaved");
        String safeName = CacheUtils.sanitizeFileName(fileName);
        // The second isDirectory check tolerates the directory being created by someone else
        // between the first check and mkdirs.
        if (!dir.isDirectory() && !dir.mkdirs() && !dir.isDirectory()) {
            throw new IOException("无法创建下载目录");
        }
        File partial = File.createTempFile("download-", ".part", dir);
        File target = new File(dir, safeName);
        try {
            Intrinsics.checkNotNullExpressionValue(partial, "partial");
            writer.invoke(partial);
            // Checks run after the writer, so an empty or unreadable result never replaces the
            // target.
            if (!partial.isFile() || partial.length() == 0) {
                throw new IOException("下载文件为空");
            } else if (!partial.canRead()) {
                throw new IOException("下载文件不可读");
            } else {
                // The rename and onSaved run under the manager's lock. renameTo reports failure by
                // returning false, which becomes an IOException.
                synchronized (this) {
                    if (partial.renameTo(target)) {
                        File saved = target.getAbsoluteFile();
                        onSaved.invoke(saved);
                        return saved;
                    }
                    throw new IOException("无法保存下载文件");
                }
            }
        } finally {
            // After a successful rename the part file is gone, so this only removes what a failed
            // write left behind.
            partial.delete();
        }
    }
}
