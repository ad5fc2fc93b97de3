/*
 * Keeps one shared manager that tracks download tasks by key in memory, stores a record for each
 * through a DAO, and runs them on a fixed pool of five threads. addTask and restartTask both put a
 * task into the tasks map, submit it to the executor and keep its Future under the same key. When
 * a key is absent from memory, restartTask rebuilds the task from its stored record before
 * submitting it.
 */
package app.ring.download;

import android.content.Context;
import android.util.Log;

import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

public class DownloadManager implements TaskManager {

    public static DownloadManager instance;

    public int maxThreads = 5;
    public ExecutorService executor;
    public Map<String, Future> futures;
    public Map<String, DownloadTask> tasks = new HashMap<>();

    public DownloadDao dao;

    public Context context;

    public DownloadManager() {
        init();
    }

    public static DownloadManager getInstance(Context context) {
        return getInstance(context, null);
    }
    /**
     * Double-checked locking builds the instance once; later calls return that instance and ignore
     * their arguments, including a different context.
     */
    public static DownloadManager getInstance(Context context, InputStream inputStream) {
        if (instance == null) {
            synchronized (DownloadManager.class) {
                if (instance == null) {
                    instance = new DownloadManager(context, inputStream);
                }
            }
        }
        return instance;
    }

    @Override
    public DownloadTask addTask(DownloadTask task, DownloadListener callback) {
        // If a task with this key is already in memory with status 6 or 2, it is returned
        // unchanged and nothing is resubmitted. Any other status lets the new task replace it.
        DownloadTask oldTask = tasks.get(task.getKey());
        if (oldTask != null) {
            if (oldTask.getStatus() == 6 || oldTask.getStatus() == 2) {
                Log.d("YOUAWR", "task already exist");
                return oldTask;
            } else {
                tasks.remove(task.getKey());
            }
        }

        tasks.put(task.getKey(), task);
        task.setStatus(0);
        task.setDao(dao);
        task.setListener(callback);

        // persist the task info if it is not in the database yet
        if (findDownloadTask(task.getKey())== null) {
            DownloadRecord taskInfo = new DownloadRecord(task.getKey(),
                    task.getUrl(), task.getContext(), task.getSaveDir(), task.getFileName(), task.getDownloadId(), task.getStatus());
            dao.insert(taskInfo);
        }

        // The Future is stored under the task key, replacing any earlier Future for that key.
        Future future = executor.submit(task);
        futures.put(task.getKey(), future);

        // A newly submitted task yields null, and loadTask then falls back to the task it passed
        // in.
        return null;
    }

    /**
     * The context is assigned before init runs, because init hands it to the DAO.
     */
    public DownloadManager(Context context, InputStream inputStream) {
        this.context = context;
        init();
    }

    public final void init() {
        executor = Executors.newFixedThreadPool(maxThreads);
        futures = new HashMap<>();
        dao = new DownloadDao(context);
    }


    public DownloadTask getTask(String key) {
        return tasks.get(key);
    }

    @Override
    public DownloadTask restartTask(String key) {
        DownloadTask task = getTask(key);
        if (task != null) {
            // Only a task in memory with status 6 is resubmitted, with its status first set to -1.
            // Any other status returns the task without resubmitting it.
            if (task.getStatus() == 6) {
                task.setStatus(-1);
                Future future = executor.submit(task);
                futures.put(task.getKey(), future);
            }
        } else {
            // not in memory: try to restore it from the database
            task = findDownloadTask(key);
            // The restored task is put back into memory, so later getTask and addTask calls see
            // it.
            if (task != null) {
                task.setStatus(-1);
                tasks.put(key, task);
                Future future = executor.submit(task);
                futures.put(task.getKey(), future);
            }
        }
        return task;
    }

    public DownloadTask findDownloadTask(String key) {
        DownloadRecord taskInfo = dao.query(key);
        if (taskInfo != null) {
            return DownloadTask.from(taskInfo);
        }
        return null;
    }
}
