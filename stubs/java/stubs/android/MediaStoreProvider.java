/*
 * Stand-in (not part of the product) for Android's media provider (authority "media", MediaStore), which the
 * Robolectric host lacks. Tests register it with Robolectric.setupContentProvider(MediaStoreProvider.class, "media").
 * Like the system's, it keeps one "files" table for all volumes: an insert with DISPLAY_NAME, MIME_TYPE and
 * RELATIVE_PATH gets a file under the external storage (name + extension of the MIME type), openFile opens that
 * file, a query reads the table (a video/images uri only its own media type, a uri ending in an id only that row)
 * with sizes taken from the files on disk, and a delete removes the rows and their files.
 */
package stubs.android;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Environment;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.List;

public class MediaStoreProvider extends ContentProvider {
    private SQLiteDatabase db;

    @Override
    public boolean onCreate() {
        db = SQLiteDatabase.create(null);
        db.execSQL("CREATE TABLE files (_id INTEGER PRIMARY KEY AUTOINCREMENT, _data TEXT, _display_name TEXT,"
                + " mime_type TEXT, media_type INTEGER, relative_path TEXT, _size INTEGER DEFAULT 0, width INTEGER DEFAULT 0,"
                + " height INTEGER DEFAULT 0, duration INTEGER DEFAULT 0, bucket_id INTEGER, bucket_display_name TEXT,"
                + " datetaken INTEGER, date_added INTEGER, date_modified INTEGER, volume_name TEXT)");
        return true;
    }

    private static int mediaTypeOf(Uri uri, String mime) {
        List<String> seg = uri.getPathSegments();
        if (seg.contains("video") || (mime != null && mime.startsWith("video/"))) return MediaStore.Files.FileColumns.MEDIA_TYPE_VIDEO;
        if (seg.contains("images") || (mime != null && mime.startsWith("image/"))) return MediaStore.Files.FileColumns.MEDIA_TYPE_IMAGE;
        if (seg.contains("audio") || (mime != null && mime.startsWith("audio/"))) return MediaStore.Files.FileColumns.MEDIA_TYPE_AUDIO;
        return MediaStore.Files.FileColumns.MEDIA_TYPE_NONE;
    }

    private static String extensionOf(String mime) {
        if (mime == null) return "";
        switch (mime) {
            case "video/mp4": return ".mp4";
            case "image/jpeg": return ".jpg";
            case "image/png": return ".png";
            case "audio/mpeg": return ".mp3";
            default: return "";
        }
    }

    /** The row restriction a uri stands for: its media type (video/images/audio uris) and its id (a last segment of digits). */
    private static String where(Uri uri, String selection, String[] selectionArgs, List<String> out) {
        StringBuilder w = new StringBuilder("1");
        List<String> seg = uri.getPathSegments();
        String last = seg.isEmpty() ? "" : seg.get(seg.size() - 1);
        if (last.matches("\\d+")) {
            w.append(" AND _id=?");
            out.add(last);
        }
        int type = mediaTypeOf(uri, null);
        if (type != MediaStore.Files.FileColumns.MEDIA_TYPE_NONE) {
            w.append(" AND media_type=?");
            out.add(String.valueOf(type));
        }
        if (selection != null && !selection.isEmpty()) {
            w.append(" AND (").append(selection).append(")");
            if (selectionArgs != null) java.util.Collections.addAll(out, selectionArgs);
        }
        return w.toString();
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        ContentValues v = values == null ? new ContentValues() : new ContentValues(values);
        String mime = v.getAsString(MediaStore.MediaColumns.MIME_TYPE);
        String rel = v.getAsString(MediaStore.MediaColumns.RELATIVE_PATH);
        String name = v.getAsString(MediaStore.MediaColumns.DISPLAY_NAME);
        if (name == null) name = String.valueOf(System.currentTimeMillis());
        String ext = extensionOf(mime);
        if (!ext.isEmpty() && !name.endsWith(ext)) name += ext;
        File dir = rel == null ? Environment.getExternalStorageDirectory() : Environment.getExternalStoragePublicDirectory(rel);
        File file = new File(dir, name);
        long now = System.currentTimeMillis() / 1000;
        v.put(MediaStore.MediaColumns.DISPLAY_NAME, name);
        v.put(MediaStore.MediaColumns.DATA, file.getAbsolutePath());
        v.put(MediaStore.Files.FileColumns.MEDIA_TYPE, mediaTypeOf(uri, mime));
        v.put(MediaStore.MediaColumns.BUCKET_DISPLAY_NAME, dir.getName());
        v.put(MediaStore.MediaColumns.BUCKET_ID, dir.getAbsolutePath().toLowerCase().hashCode());
        v.put(MediaStore.MediaColumns.DATE_ADDED, now);
        v.put(MediaStore.MediaColumns.DATE_MODIFIED, now);
        v.put(MediaStore.MediaColumns.VOLUME_NAME, uri.getPathSegments().isEmpty() ? "external" : uri.getPathSegments().get(0));
        long id = db.insert("files", null, v);
        return id < 0 ? null : ContentUris.withAppendedId(uri, id);
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        try (Cursor c = query(uri, new String[]{MediaStore.MediaColumns.DATA}, null, null, null)) {
            if (c == null || !c.moveToFirst()) throw new FileNotFoundException(uri.toString());
            File file = new File(c.getString(0));
            if (mode.contains("w")) file.getParentFile().mkdirs();
            return ParcelFileDescriptor.open(file, ParcelFileDescriptor.parseMode(mode));
        }
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        // sizes and modification times come from the files, as the system's scanner keeps them
        try (Cursor c = db.query("files", new String[]{"_id", "_data"}, null, null, null, null, null)) {
            while (c.moveToNext()) {
                File f = new File(c.getString(1));
                ContentValues v = new ContentValues();
                v.put(MediaStore.MediaColumns.SIZE, f.exists() ? f.length() : 0);
                if (f.exists()) v.put(MediaStore.MediaColumns.DATE_MODIFIED, f.lastModified() / 1000);
                db.update("files", v, "_id=?", new String[]{c.getString(0)});
            }
        }
        List<String> args = new java.util.ArrayList<>();
        String w = where(uri, selection, selectionArgs, args);
        return db.query("files", projection, w, args.toArray(new String[0]), null, null, sortOrder);
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        List<String> args = new java.util.ArrayList<>();
        String w = where(uri, selection, selectionArgs, args);
        String[] a = args.toArray(new String[0]);
        try (Cursor c = db.query("files", new String[]{"_data"}, w, a, null, null, null)) {
            while (c.moveToNext()) new File(c.getString(0)).delete();
        }
        return db.delete("files", w, a);
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        List<String> args = new java.util.ArrayList<>();
        return db.update("files", values, where(uri, selection, selectionArgs, args), args.toArray(new String[0]));
    }

    @Override
    public String getType(Uri uri) {
        try (Cursor c = query(uri, new String[]{MediaStore.MediaColumns.MIME_TYPE}, null, null, null)) {
            return c != null && c.moveToFirst() ? c.getString(0) : null;
        }
    }
}
