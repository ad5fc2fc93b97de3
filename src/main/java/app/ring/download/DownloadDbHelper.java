/*
 * Creates a version-1 SQLite database whose table keeps one row per download, keyed by download
 * id, with total and completed sizes, URL, save directory, file name and status.
 */
package app.ring.download;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DownloadDbHelper extends SQLiteOpenHelper {


    public DownloadDbHelper(Context context) {
        super(context, "file_download.db", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Without IF NOT EXISTS, this runs only when the database file is first created, as
        // SQLiteOpenHelper guarantees.
        createTable(db, "table_download", false);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    /**
     * When isTemp is true the statement gains IF NOT EXISTS, so creating an existing table does
     * nothing instead of throwing.
     */
    public void createTable(SQLiteDatabase db, String tableName, boolean isTemp) {
        String sql = "CREATE TABLE " + (isTemp ? "IF NOT EXISTS " : "") + tableName +
                "(" +
                "DOWNLOAD_ID TEXT PRIMARY KEY NOT NULL ," +
                "TOTAL_SIZE INTEGER," +
                "COMPLETED_SIZE INTEGER," +
                "URL TEXT," +
                "SAVE_DIR_PATH TEXT," +
                "FILE_NAME TEXT," +
                "DOWNLOAD_STATUS INTEGER" +
                ");";
        db.execSQL(sql);
    }

}
