package org.allafen.photovideogallery;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Stand-in for the host's MediaStore provider (authority "media"), for runs in Robolectric, whose
 * own one keeps no media kinds apart. Rows (_id, _data, _display_name, mime_type) live in an
 * in-memory SQLite table, kept apart by volume (external, internal) and kind (images/media,
 * video/media; file holds both). As on a device, deleting a row deletes its file. Register it with
 * Robolectric.setupContentProvider(MediaStoreProvider.class, MediaStore.AUTHORITY).
 */
public class MediaStoreProvider extends ContentProvider {

    private SQLiteDatabase db;

    @Override
    public boolean onCreate() {
        db = SQLiteDatabase.create(null);
        db.execSQL("CREATE TABLE files (_id INTEGER PRIMARY KEY, volume TEXT, kind TEXT, _data TEXT, _display_name TEXT, mime_type TEXT)");
        return true;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        ContentValues row = new ContentValues(values);
        row.put("volume", uri.getPathSegments().get(0));
        row.put("kind", kind(uri));
        return ContentUris.withAppendedId(uri, db.insert("files", null, row));
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        List<String> args = new ArrayList<>();
        return db.query("files", projection, where(uri, selection, selectionArgs, args), args.toArray(new String[0]), null, null, sortOrder);
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        List<String> args = new ArrayList<>();
        String where = where(uri, selection, selectionArgs, args);
        String[] whereArgs = args.toArray(new String[0]);
        try (Cursor cursor = db.query("files", new String[]{"_data"}, where, whereArgs, null, null, null)) {
            while (cursor.moveToNext()) {
                new File(cursor.getString(0)).delete();
            }
        }
        return db.delete("files", where, whereArgs);
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        // The platform MediaStore accepts updates to media rows, but this stub throws on every
        // update.
        throw new UnsupportedOperationException("the app updates no media rows");
    }

    @Override
    public String getType(Uri uri) {
        // This stub always gives null, while the platform provider returns a MIME type for its
        // media URIs.
        return null;
    }

    /** The kind a URI names: "images/media", "video/media", or null for "file", which holds both. */
    private static String kind(Uri uri) {
        List<String> segments = uri.getPathSegments();
        return segments.get(1).equals("file") ? null : segments.get(1) + "/" + segments.get(2);
    }

    /** The URI's volume and kind, ANDed with the selection; args gets their values. */
    private static String where(Uri uri, String selection, String[] selectionArgs, List<String> args) {
        String where = "volume=?";
        args.add(uri.getPathSegments().get(0));
        String kind = kind(uri);
        if (kind != null) {
            where += " AND kind=?";
            args.add(kind);
        }
        if (selection != null) {
            where += " AND (" + selection + ")";
            if (selectionArgs != null) {
                args.addAll(Arrays.asList(selectionArgs));
            }
        }
        return where;
    }
}
