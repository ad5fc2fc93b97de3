/*
 * Holds one download's values as public final fields, set once by the constructor in parameter
 * order; DownloadDao.query builds it from a row.
 */
package app.ring.download;

/**
 * One row of table_download: what a download task needs to run again.
 */
public class DownloadRecord {
    public final String key;
    public final String url;
    public final long totalSize;
    public final String saveDir;
    public final String fileName;
    /**
     * DownloadTask.from takes the task's key from this field, not from key.
     */
    public final String downloadId;
    public final int status;

    public DownloadRecord(String key, String url, long totalSize, String saveDir, String fileName, String downloadId, int status) {
        this.key = key;
        this.url = url;
        this.totalSize = totalSize;
        this.saveDir = saveDir;
        this.fileName = fileName;
        this.downloadId = downloadId;
        this.status = status;
    }
}
