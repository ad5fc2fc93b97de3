/*
 * run streams the url into a ".part" file beside the target and renames it into place only once
 * the whole body is read, so the final name never holds a partial file. Every state change goes
 * through setState, which also saves status and sizes when a DownloadDao is set, and every event
 * is posted to a main-looper Handler. setDao and setListener must be called before run for
 * progress to be saved and heard.
 */
package app.ring.download;

import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads one url into saveDir/fileName. Status: 0 new, -1 started again, 2 downloading, 4 done,
 * 6 failed (DownloadManager starts only a failed task again). The listener hears of it on the main
 * thread.
 */
public class DownloadTask implements Runnable {
    private String url;
    private String saveDir;
    private String fileName;
    private String downloadId;
    private int status;
    private long totalSize;
    private long completedSize;
    private DownloadDao dao;
    private DownloadListener listener;
    private final Handler handler = new Handler(Looper.getMainLooper());

    public static DownloadTask from(DownloadRecord taskInfo) {
        DownloadTask task = new DownloadTask();
        task.url = taskInfo.url;
        task.saveDir = taskInfo.saveDir;
        task.fileName = taskInfo.fileName;
        task.downloadId = taskInfo.downloadId;
        task.status = taskInfo.status;
        task.totalSize = taskInfo.totalSize;
        return task;
    }

    public void setListener(DownloadListener listener) {
        this.listener = listener;
    }

    @Override
    public void run() {
        setState(2);
        tell(() -> listener.onStart(this));
        File file = new File(saveDir, fileName);
        File part = new File(saveDir, fileName + ".part");
        // Each run counts from zero and rewrites the .part file from its first byte; nothing is
        // resumed.
        completedSize = 0;
        try {
            file.getParentFile().mkdirs();
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            // HttpURLConnection gives -1 when the server sends no length, and setState then stores
            // that value.
            totalSize = connection.getContentLengthLong();
            try (InputStream in = connection.getInputStream(); OutputStream out = new FileOutputStream(part)) {
                byte[] buffer = new byte[8192];
                for (int n; (n = in.read(buffer)) != -1; ) {
                    out.write(buffer, 0, n);
                    completedSize += n;
                    // Copied into a final local so each posted call reports the count of its own
                    // chunk, not a later one.
                    int done = (int) completedSize;
                    tell(() -> listener.updateStatus(this, done));
                }
            }
            // renameTo returns false instead of throwing, so a failed move is turned into an
            // IOException to reach the failure branch.
            if (!part.renameTo(file)) throw new IOException("cannot move " + part);
            setState(4);
            tell(() -> listener.onComplete(this));
        } catch (IOException e) {
            // The partial file is removed so that no half-written download is left behind.
            part.delete();
            setState(6);
            tell(() -> listener.onError(this));
        }
    }

    private void setState(int status) {
        this.status = status;
        // Without a dao the new status lives only in this object.
        if (dao != null) dao.update(getKey(), totalSize, completedSize, status);
    }

    private void tell(Runnable call) {
        // Events are dropped, not queued, while no listener is set.
        if (listener != null) handler.post(call);
    }

    public String getKey() {
        return downloadId;
    }

    /**
     * The file's size in bytes as the server gave it, 0 until the download starts.
     */
    public long getContext() {
        return totalSize;
    }

    public int getStatus() {
        return status;
    }

    /**
     * Changes only the field; unlike setState it writes nothing to the dao.
     */
    public void setStatus(int status) {
        this.status = status;
    }

    public void setDao(DownloadDao dao) {
        this.dao = dao;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getSaveDir() {
        return saveDir;
    }

    public void setSaveDir(String saveDir) {
        this.saveDir = saveDir;
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public String getDownloadId() {
        return downloadId;
    }

    public void setDownloadId(String downloadId) {
        this.downloadId = downloadId;
    }
}
