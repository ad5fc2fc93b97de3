package app.ring.download;

import android.content.Context;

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
}
