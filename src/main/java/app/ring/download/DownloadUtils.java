/*
 * Maps a ring URL to a fixed file on external storage and starts its download through the shared
 * manager when that file is missing. The file name is a hash of the URL plus a fixed suffix,
 * followed by .aac. buildTask and getFilePath derive it the same way, so fileExists checks exactly
 * the file a built task would write.
 */
package app.ring.download;

import android.os.Environment;
import android.text.TextUtils;

import com.alsaren.xxsdf.TimerApplication;

import java.io.File;

import app.util.hash.HashUtil;

public class DownloadUtils {
    public final static String RING_DIR = File.separator + "dingdong" + File.separator + "Ring" + File.separator;

    public static boolean fileExists(String url) {
        if (TextUtils.isEmpty(url)) {
            return false;
        }

        return new File(getFilePath(url)).exists();
    }

    public static DownloadTask buildTask(String url) {
        if (TextUtils.isEmpty(url)) {
            return null;
        }
        // This derivation must match getFilePath, or fileExists would look for a different file
        // than the one downloaded.
        String downloadId = HashUtil.hash(url + "com.gm.alarm.cutesound");
        String fileName = downloadId + ".aac";
        String saveDir = Environment.getExternalStorageDirectory().getPath() + RING_DIR;
        DownloadTask task = new DownloadTask();
        task.setFileName(fileName);
        task.setSaveDir(saveDir);
        task.setDownloadId(downloadId);
        task.setUrl(url);
        return task;
    }

    /**
     * Returns null in three cases: the URL is empty, the file exists (after calling onFileExists),
     * or no task was built. Otherwise it returns the task the manager holds for this URL. A held
     * task whose status is not 2 is passed to restartTask. Any exception returns the task found so
     * far.
     */
    public static DownloadTask loadTask(String url, DownloadListener listener) {
        DownloadTask tempTask = null;
        try {
            if (!TextUtils.isEmpty(url)){
                if (fileExists(url)) {
                    listener.onFileExists();
                    return null;
                } else {
                    DownloadTask task = buildTask(url);
                    if (task != null) {
                        TaskManager manager = DownloadManager.getInstance(TimerApplication.contextHolder.getContext());
                        tempTask = manager.addTask(task, listener);
                        if (tempTask != null) {
                            if (tempTask.getStatus() != 2) {
                                manager.restartTask(tempTask.getKey());
                            }
                        } else {
                            tempTask = task;
                        }
                        return tempTask;
                    } else {
                        return null;
                    }
                }
            }
        } catch (Exception e) {
            return tempTask;
        }
        return null;
    }

    public static String getFilePath(String url){
        String downloadId = HashUtil.hash(new StringBuilder(url).append("com.gm.alarm.cutesound").toString());
        String fileName = downloadId + ".aac";
        return Environment.getExternalStorageDirectory().getPath() + RING_DIR + fileName;
    }
}
