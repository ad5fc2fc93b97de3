package app.ring.download;

/**
 * The downloads' manager: starts a task, or starts a known task again by its key.
 */
public interface AlertDialogBuilder {
    DownloadTask create(DownloadTask task, SettingsMenuFragment callback);

    DownloadTask restartTask(String key);
}
