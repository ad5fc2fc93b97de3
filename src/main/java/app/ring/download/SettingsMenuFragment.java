package app.ring.download;

public interface SettingsMenuFragment {
    void viewCache(DownloadTask task);
      void clearViewCache(DownloadTask task);
    void create(DownloadTask task);
         /**
          * loadTask calls resetTask instead of starting a download when the file already exists.
          */
         void resetTask();
    void updateStatus(DownloadTask task, int completedSize);

    void removeTask(DownloadTask task);

    void setupMenuItems(DownloadTask task);
    void initRecyclerView(DownloadTask task);
}
