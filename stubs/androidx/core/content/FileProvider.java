/*
 * Stand-in for androidx.core.content.FileProvider (not served here). getUriForFile(context,
 * authority, file) maps a file under the app's cache or external files directory (the shared log,
 * the update APK) to content://<authority>/<root>/<relative path> through the path strategy; the
 * provider itself (the manifest's "androidx.core.content.FileProvider") maps such a URI back and
 * opens the file read-only or as asked.
 */
package androidx.core.content;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.provider.OpenableColumns;
import android.webkit.MimeTypeMap;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;

public class FileProvider extends ContentProvider {

    public static Uri getUriForFile(Context context, String authority, File file) {
        return new PathStrategy(context, authority).getUriForFile(file);
    }

    /** The roots files may be shared from, by the name used as the URI's first path segment. */
    public static final class PathStrategy {
        final String authority;
        final Map<String, File> roots = new LinkedHashMap<>();

        PathStrategy(Context context, String authority) {
            this.authority = authority;
            // Roots here are fixed to the cache directory and, when present, the external files
            // directory, named cache and external_files. androidx FileProvider instead reads its
            // roots and their names from the provider's path XML meta-data.
            roots.put("cache", context.getCacheDir());
            File ext = context.getExternalFilesDir(null);
            if (ext != null) {
                roots.put("external_files", ext);
            }
        }

        public Uri getUriForFile(File file) {
            String path;
            try {
                path = file.getCanonicalPath();
            } catch (IOException e) {
                throw new IllegalArgumentException("Failed to resolve canonical path for " + file);
            }
            // Takes the first root in insertion order whose path contains the file; androidx picks
            // the most specific root, the one with the longest matching path.
            for (Map.Entry<String, File> root : roots.entrySet()) {
                String rootPath = canonical(root.getValue());
                if (rootPath != null && path.startsWith(rootPath + File.separator)) {
                    return new Uri.Builder().scheme("content").authority(authority)
                            .appendPath(root.getKey())
                            .appendEncodedPath(Uri.encode(path.substring(rootPath.length() + 1), "/"))
                            .build();
                }
            }
            throw new IllegalArgumentException("Failed to find configured root that contains " + path);
        }

        File getFileForUri(Uri uri) throws FileNotFoundException {
            String first = uri.getPathSegments().isEmpty() ? null : uri.getPathSegments().get(0);
            File root = first == null ? null : roots.get(first);
            String encoded = uri.getEncodedPath();
            if (root == null || encoded == null) {
                throw new FileNotFoundException("Unknown root for " + uri);
            }
            String rest = Uri.decode(encoded.substring(encoded.indexOf('/', 1) + 1));
            File file = new File(root, rest);
            String rootPath = canonical(root);
            String path = canonical(file);
            if (rootPath == null || path == null || !path.startsWith(rootPath + File.separator)) {
                throw new SecurityException("Resolved path outside its root: " + uri);
            }
            return file;
        }

        private static String canonical(File f) {
            try {
                return f.getCanonicalPath();
            } catch (IOException e) {
                return null;
            }
        }
    }

    private PathStrategy paths(Uri uri) {
        return new PathStrategy(getContext(), uri.getAuthority());
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        return ParcelFileDescriptor.open(paths(uri).getFileForUri(uri), ParcelFileDescriptor.parseMode(mode));
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        File file;
        try {
            file = paths(uri).getFileForUri(uri);
        } catch (FileNotFoundException e) {
            return null;
        }
        String[] cols = projection != null ? projection : new String[]{OpenableColumns.DISPLAY_NAME, OpenableColumns.SIZE};
        MatrixCursor cursor = new MatrixCursor(cols, 1);
        Object[] row = new Object[cols.length];
        for (int i = 0; i < cols.length; i++) {
            if (OpenableColumns.DISPLAY_NAME.equals(cols[i])) {
                row[i] = file.getName();
            } else if (OpenableColumns.SIZE.equals(cols[i])) {
                row[i] = file.length();
            }
        }
        cursor.addRow(row);
        return cursor;
    }

    @Override
    public String getType(Uri uri) {
        String name = uri.getLastPathSegment();
        int dot = name == null ? -1 : name.lastIndexOf('.');
        if (dot >= 0) {
            String mime = MimeTypeMap.getSingleton().getMimeTypeFromExtension(name.substring(dot + 1).toLowerCase());
            if (mime != null) {
                return mime;
            }
        }
        return "application/octet-stream";
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        throw new UnsupportedOperationException("No external inserts");
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        // Returns 0 without touching the file; androidx FileProvider deletes the file the URI maps
        // to and returns 1 when that worked.
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException("No external updates");
    }
}
