/*
 * Maps app files to content: URIs and back, and serves those files to other apps through the
 * provider calls. getUriForFile turns a file under the cache or files directory into
 * /<root>/<encoded relative path>. fileFor reverses this by resolving the segments against the
 * same root, and keeps the result only when its canonical path still lies below that root. query,
 * openFile and delete all go through fileFor, so a URI that fails the check gives null,
 * FileNotFoundException or 0 deletions.
 */
package unnamed;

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
import java.util.List;

/**
 * Shares the app's own files with other apps through content: URIs (the role of androidx's
 * FileProvider). A URI names a root ("cache" or "files") and the path below it; the provider is
 * not exported, so only the URIs the app grants can be read. A "displayName" query parameter is
 * reported as the file's display name.
 */
public class FileUris extends ContentProvider {
    private static final String[] COLUMNS = {OpenableColumns.DISPLAY_NAME, OpenableColumns.SIZE};

    /**
     * Roots are tried in the order cache, then files. The trailing "/" in the prefix test stops a
     * sibling directory such as cache2 from matching, and it also leaves out the root itself.
     * Example: with root /d/cache, the file /d/cache/img/a b.png becomes /cache/img/a%20b.png,
     * because Uri.encode keeps "/" unescaped.
     */
    public static Uri getUriForFile(Context context, String authority, File file) throws IOException {
        String path = file.getCanonicalPath();
        String[] tags = {"cache", "files"};
        for (String tag : tags) {
            String root = root(context, tag).getCanonicalPath();
            if (path.startsWith(root + "/")) {
                return new Uri.Builder().scheme("content").authority(authority)
                        .encodedPath("/" + tag + "/" + Uri.encode(path.substring(root.length() + 1), "/")).build();
            }
        }
        throw new IllegalArgumentException("Failed to find configured root that contains " + path);
    }

    /**
     * Only the tags "cache" and "files" name a root. Any other tag gives null, which fileFor
     * treats as an unknown URI.
     */
    private static File root(Context context, String tag) {
        if (tag.equals("cache")) {
            return context.getCacheDir();
        }
        if (tag.equals("files")) {
            return context.getFilesDir();
        }
        return null;
    }

    /** The file a URI names, only if it lies inside its root. */
    private File fileFor(Uri uri) throws FileNotFoundException {
        List<String> segments = uri.getPathSegments();
        // A URI with fewer than two segments has no path below a root, so it is rejected in the
        // same way as an unknown tag.
        File root = segments.size() < 2 ? null : root(getContext(), segments.get(0));
        if (root != null) {
            try {
                // Canonicalizing resolves ".." segments and links before the prefix test, so the
                // test compares where the path really points. For example, /cache/../files/x
                // resolves into the files directory and is refused.
                File file = new File(root, String.join("/", segments.subList(1, segments.size()))).getCanonicalFile();
                if (file.getPath().startsWith(root.getCanonicalPath() + "/")) {
                    return file;
                }
            } catch (IOException e) {
                // reported below
            }
        }
        // Reached for an unknown root, a path that could not be canonicalized, or a path outside
        // its root.
        throw new FileNotFoundException("No shared file for " + uri);
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        File file;
        try {
            file = fileFor(uri);
        } catch (FileNotFoundException e) {
            // A URI that fileFor rejects gives no cursor at all rather than an empty one.
            return null;
        }
        String displayName = uri.getQueryParameter("displayName");
        // A null projection means both default columns. Any column other than display name or size
        // stays null in the single row.
        String[] columns = projection != null ? projection : COLUMNS;
        MatrixCursor cursor = new MatrixCursor(columns, 1);
        Object[] row = new Object[columns.length];
        for (int i = 0; i < columns.length; i++) {
            if (OpenableColumns.DISPLAY_NAME.equals(columns[i])) {
                // The displayName query parameter, when present, replaces the real file name.
                row[i] = displayName != null ? displayName : file.getName();
            } else if (OpenableColumns.SIZE.equals(columns[i])) {
                row[i] = file.length();
            }
        }
        cursor.addRow(row);
        return cursor;
    }

    @Override
    public String getType(Uri uri) {
        String name = uri.getLastPathSegment();
        // The extension is the text after the last dot, lowercased before lookup, so photo.JPG
        // looks up jpg. No dot, a null segment or an unknown extension gives
        // application/octet-stream.
        int dot = name == null ? -1 : name.lastIndexOf('.');
        if (dot >= 0) {
            String type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(name.substring(dot + 1).toLowerCase());
            if (type != null) {
                return type;
            }
        }
        return "application/octet-stream";
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        // parseMode turns strings such as "r" or "rw" into open flags. A rejected URI throws
        // FileNotFoundException from fileFor.
        return ParcelFileDescriptor.open(fileFor(uri), ParcelFileDescriptor.parseMode(mode));
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        throw new UnsupportedOperationException("No external inserts");
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException("No external updates");
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        try {
            // Returns 1 when the file was deleted, and 0 when deletion failed or the URI was
            // rejected.
            return fileFor(uri).delete() ? 1 : 0;
        } catch (FileNotFoundException e) {
            return 0;
        }
    }
}
