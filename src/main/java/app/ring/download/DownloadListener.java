package app.ring.download;

public interface DownloadListener {
    void viewCache(DownloadTask task);
      void clearViewCache(DownloadTask task);
    void onStart(DownloadTask task);
         /**
          * loadTask calls onFileExists instead of starting a download when the file already exists.
          */
         void onFileExists();
    void updateStatus(DownloadTask task, int completedSize);

    void onError(DownloadTask task);

    void onComplete(DownloadTask task);
    void initRecyclerView(DownloadTask task);
}
