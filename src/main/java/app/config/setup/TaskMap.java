/*
 * Starts each DownloadTask on a new thread and indexes it by URL so pause and cancel can reach it.
 * Starting a second task under the same URL replaces the entry, so only the newer task stays
 * reachable.
 */
package app.config.setup;

import com.pelrizo.support.download.entity.DownloadInfo;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 任务映射
 */
public class TaskMap {

    private final ConfigSettings config;
    private final Map<String, DownloadTask> tasks;

    TaskMap(final ConfigSettings config) {
        this.config = config;
        tasks = new ConcurrentHashMap<>();
    }

    /**
     * Keeps the task under its URL while it runs on its own thread.
     */
    void start(DownloadInfo info, TaskListener listener) {
        final String url = info.getUrl();
        final DownloadTask task = new DownloadTask(info, config, listener);
        tasks.put(url, task);
        new Thread(() -> {
            task.run();
            // The two-argument remove drops the entry only while it still maps to this task, so an
            // older task that finishes never evicts a newer one.
            tasks.remove(url, task);
        }).start();
    }

    void pause(String url) {
        DownloadTask task = tasks.remove(url);
        if (task != null) task.pause();
    }

    void cancel(String url) {
        DownloadTask task = tasks.remove(url);
        if (task != null) task.cancel();
    }
}
