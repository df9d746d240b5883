package co.garrivio.Database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteOpenHelper;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * Static SQLite helpers for the app's open helpers, with values always bound as selection
 * arguments, and the location of chat media files.
 */
public class DBUtil {

    public static Cursor query(SQLiteOpenHelper helper, String table, String[] columns, String selection,
                               String[] selectionArgs, String groupBy, String having, String orderBy) {
        return helper.getReadableDatabase().query(table, columns, selection, selectionArgs, groupBy, having, orderBy);
    }

    /**
     * Returns the new row id, or -1 on failure.
     */
    public static long insertContentValuesInTable(SQLiteOpenHelper helper, String table, ContentValues values) {
        return helper.getWritableDatabase().insert(table, null, values);
    }

    /**
     * Returns the number of rows updated; callers insert when it is 0.
     */
    public static long updateContentValuesInTable(SQLiteOpenHelper helper, String table, ContentValues values,
                                                  String whereClause, String[] whereArgs) {
        return helper.getWritableDatabase().update(table, values, whereClause, whereArgs);
    }

    public static void clearContentFromTable(SQLiteOpenHelper helper, String table, String whereClause, String[] whereArgs) {
        helper.getWritableDatabase().delete(table, whereClause, whereArgs);
    }

    /**
     * Chat media live in the app's files directory, one folder per mime type: "i" in images, "v"
     * in videos, "a" in audio, anything else in media.
     */
    public static String getFilePath(Context context, String mimeType, String fileName) {
        return new File(getMediaDirectory(context, mimeType), fileName).getAbsolutePath();
    }

    /**
     * Deletes the listed files, keyed by mime type. A file that is already gone is skipped.
     */
    public static void deleteContentFromExternalFileStorage(Context context, HashMap<String, ArrayList<String>> fileNames) {
        for (Map.Entry<String, ArrayList<String>> entry : fileNames.entrySet()) {
            File directory = getMediaDirectory(context, entry.getKey());
            for (String fileName : entry.getValue()) {
                new File(directory, fileName).delete();
            }
        }
    }

    private static File getMediaDirectory(Context context, String mimeType) {
        String folder;
        if (SportsUnityDBHelper.MIME_TYPE_IMAGE.equals(mimeType)) {
            folder = "images";
        } else if (SportsUnityDBHelper.MIME_TYPE_VIDEO.equals(mimeType)) {
            folder = "videos";
        } else if (SportsUnityDBHelper.MIME_TYPE_AUDIO.equals(mimeType)) {
            folder = "audio";
        } else {
            folder = "media";
        }
        return new File(context.getFilesDir(), folder);
    }
}
