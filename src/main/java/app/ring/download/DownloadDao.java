/*
 * Keeps one row per download in table_download, matched by its DOWNLOAD_ID column, through a
 * DownloadDbHelper opened on the given context. insert starts a row with nothing completed, update
 * rewrites the sizes and status of the row with a given key, and query turns a row back into a
 * DownloadRecord so that a task can be built from it again.
 */
package app.ring.download;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

/**
 * Reads and writes the download records of table_download.
 */
public class DownloadDao {

    private final DownloadDbHelper helper;

    public DownloadDao(Context context) {
        helper = new DownloadDbHelper(context);
    }

    /**
     * Deletes every download record.
     */
    public void clearAll() {
        helper.getWritableDatabase().delete("table_download", null, null);
    }

    /**
     * Writes the record of a new download.
     */
    public void insert(DownloadRecord taskInfo) {
        ContentValues values = new ContentValues();
        // The record's key becomes DOWNLOAD_ID, the column that query and update look rows up by.
        values.put("DOWNLOAD_ID", taskInfo.key);
        values.put("TOTAL_SIZE", taskInfo.totalSize);
        // A new row starts at 0 completed bytes, and only update changes that count later.
        values.put("COMPLETED_SIZE", 0);
        values.put("URL", taskInfo.url);
        values.put("SAVE_DIR_PATH", taskInfo.saveDir);
        values.put("FILE_NAME", taskInfo.fileName);
        values.put("DOWNLOAD_STATUS", taskInfo.status);
        helper.getWritableDatabase().insert("table_download", null, values);
    }

    /**
     * The record of the download with this id, or null.
     */
    public DownloadRecord query(String key) {
        try (Cursor cursor = helper.getReadableDatabase().query("table_download",
                new String[]{"URL", "TOTAL_SIZE", "SAVE_DIR_PATH", "FILE_NAME", "DOWNLOAD_STATUS"},
                "DOWNLOAD_ID = ?", new String[]{key}, null, null, null)) {
            // No matching row gives null, and the try-with-resources block closes the cursor on
            // every path.
            if (!cursor.moveToFirst()) return null;
            // Columns are read by their position in the projection above, 0 URL to 4
            // DOWNLOAD_STATUS. The given key fills both key and downloadId.
            return new DownloadRecord(key, cursor.getString(0), cursor.getLong(1), cursor.getString(2),
                    cursor.getString(3), key, cursor.getInt(4));
        }
    }

    /**
     * Overwrites sizes and status of the row whose DOWNLOAD_ID equals key; with no such row
     * nothing is written.
     */
    public void update(String key, long totalSize, long completedSize, int status) {
        ContentValues values = new ContentValues();
        values.put("TOTAL_SIZE", totalSize);
        values.put("COMPLETED_SIZE", completedSize);
        values.put("DOWNLOAD_STATUS", status);
        helper.getWritableDatabase().update("table_download", values, "DOWNLOAD_ID = ?", new String[]{key});
    }
}
