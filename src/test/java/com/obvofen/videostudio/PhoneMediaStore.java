/*
 * Answers media content queries from an in-memory SQLite database with a video table and an audio
 * table, which it refills from the files under external storage before every query. query first
 * runs scan, which deletes rows whose files are gone and then walks the storage tree, inserting
 * each file with a listed extension. The table comes from the Uri's second path segment, and a
 * fourth segment narrows the query to one _id. uriOf looks a path up through the Context's content
 * resolver, first in the video table and then in the audio table. onCreate must run before query
 * or delete, and shutdown ends use of the database.
 */
package com.obvofen.videostudio;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import java.io.File;
import java.util.Arrays;
import java.util.List;

/**
 * Stands in for the phone's media store ("media" authority): the video and audio tables hold the
 * media files that lie under the phone's storage at the time of each query, as after a media scan,
 * and the app's queries (projection, selection with arguments, sort order) run on them in SQLite.
 */
public class PhoneMediaStore extends ContentProvider {

    /**
     * Matched against the lowercased text after a name's last dot; with no dot, lastIndexOf gives
     * -1 and the whole name is compared, so a file named just "mp4" counts as video.
     */
    private static final List<String> VIDEO_TYPES = Arrays.asList("mp4", "mkv", "avi", "flv", "m4v", "wmv", "3gp", "webm", "mov", "mpg");
    private static final List<String> AUDIO_TYPES = Arrays.asList("mp3", "aac", "wav", "m4a", "ogg", "flac", "wma", "amr", "opus");

    /**
     * Created in onCreate and closed in shutdown; its rows last only as long as this provider.
     */
    private SQLiteDatabase database;

    @Override
    public boolean onCreate() {
        database = SQLiteDatabase.create(null);
        for (String table : new String[]{"video", "audio"}) {
            // The UNIQUE path lets scan offer every file again on each query while a known file
            // keeps its first _id; AUTOINCREMENT keeps a deleted row's id from coming back.
            database.execSQL("CREATE TABLE " + table + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, _data TEXT UNIQUE, _display_name TEXT)");
        }
        return true;
    }

    /** The content Uri of a video or audio file, or null when the store doesn't hold it. */
    static Uri uriOf(Context context, String path) {
        // The two extension lists share no entry, so a path is in at most one table and the order
        // of lookup does not change the answer.
        for (Uri table : new Uri[]{MediaStore.Video.Media.EXTERNAL_CONTENT_URI, MediaStore.Audio.Media.EXTERNAL_CONTENT_URI}) {
            try (Cursor cursor = context.getContentResolver().query(table, new String[]{MediaStore.MediaColumns._ID},
                    MediaStore.MediaColumns.DATA + " = ?", new String[]{path}, null)) {
                if (cursor.moveToFirst()) {
                    return ContentUris.withAppendedId(table, cursor.getLong(0));
                }
            }
        }
        return null;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        // Scanning first lets files written since the last query, such as tool outputs, show up,
        // and lets deleted files drop out.
        scan();
        List<String> segments = uri.getPathSegments();
        // A table Uri such as external/video/media has three segments and returns the whole table;
        // external/video/media/3 has four, so "_id = ?" is ANDed onto the caller's selection and
        // "3" is appended after the caller's arguments.
        if (segments.size() > 3) {
            selection = DatabaseUtils.concatenateWhere(selection, MediaStore.MediaColumns._ID + " = ?");
            selectionArgs = DatabaseUtils.appendSelectionArgs(selectionArgs, new String[]{segments.get(3)});
        }
        return database.query(segments.get(1), projection, selection, selectionArgs, null, null, sortOrder);
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        // The caller's selection is not used, and only the row goes, not the file, so the next
        // scan adds a file that still exists again under a new id.
        return database.delete(uri.getPathSegments().get(1), MediaStore.MediaColumns._ID + " = ?",
                new String[]{uri.getLastPathSegment()});
    }

    /** Lists the storage's media files and drops the rows of files gone. */
    private void scan() {
        for (String table : new String[]{"video", "audio"}) {
            try (Cursor cursor = database.query(table, new String[]{"_data"}, null, null, null, null, null)) {
                while (cursor.moveToNext()) {
                    if (!new File(cursor.getString(0)).exists()) {
                        database.delete(table, "_data = ?", new String[]{cursor.getString(0)});
                    }
                }
            }
        }
        // Stale rows are removed before the walk, so a file that has reappeared is inserted again
        // rather than lost.
        scan(Environment.getExternalStorageDirectory());
    }

    private void scan(File folder) {
        // listFiles gives null for a folder it cannot read, which ends that branch quietly.
        File[] files = folder.listFiles();
        if (files == null) {
            return;
        }
        for (File file : files) {
            String name = file.getName();
            String type = name.substring(name.lastIndexOf('.') + 1).toLowerCase();
            // Folders are walked whatever their name, the app's output folders among them.
            if (file.isDirectory()) {
                scan(file);
            } else if (VIDEO_TYPES.contains(type) || AUDIO_TYPES.contains(type)) {
                ContentValues values = new ContentValues();
                values.put("_data", file.getPath());
                values.put("_display_name", name);
                // CONFLICT_IGNORE keeps the existing row for a path already held, so repeated
                // scans add no duplicates.
                database.insertWithOnConflict(VIDEO_TYPES.contains(type) ? "video" : "audio", null, values, SQLiteDatabase.CONFLICT_IGNORE);
            }
        }
    }

    @Override
    public void shutdown() {
        database.close();
    }

    @Override
    public String getType(Uri uri) {
        // This store is filled only by scan; getType, insert and update do nothing.
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }
}
