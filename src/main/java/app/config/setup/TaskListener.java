/*
 * Callback for download task events. How many args come and of what type depends on the event, so
 * a listener checks the event before casting any of them.
 */
package app.config.setup;

import app.config.setup.task.TaskEvent;

/**
 * 下载任务监听器
 * <p>args 随事件而定：多数事件带 DownloadInfo，FAIL 另带 DownloadException，AFTER 和 COMPLETE
 * 另带保存的 File，UPDATE 另带当前进度和总大小。</p>
 */
public interface TaskListener {
    void onTaskEvent(TaskEvent event, Object... args);
}
