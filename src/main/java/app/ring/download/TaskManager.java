package app.ring.download;

/**
 * The downloads' manager: starts a task, or starts a known task again by its key.
 */
public interface TaskManager {
    DownloadTask addTask(DownloadTask task, DownloadListener callback);

    DownloadTask restartTask(String key);
}
