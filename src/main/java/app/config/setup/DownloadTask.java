/*
 * Runs one download on the thread that calls run and reports each stage to the listener as a
 * TaskEvent: BEFORE, START, UPDATE for each progress callback, then AFTER and COMPLETE, or FAIL
 * when the downloader throws. pause and cancel set this task's volatile flags, which the running
 * thread reads. They also forward the request so the downloader's read loop stops, and they emit
 * PAUSE or CANCEL at once. run rechecks the flags between stages, so after a stop request no later
 * stage event is sent.
 */
package app.config.setup;

import app.config.setup.net.Downloader;
import app.config.setup.task.TaskEvent;

import com.pelrizo.support.download.entity.DownloadInfo;

import java.io.File;

/**
 * 下载任务
 */
final class DownloadTask implements Runnable {

    private final DownloadInfo      info;          // 任务信息
    private final ConfigSettings    config;        // 下载配置
    private final Downloader        downloader;    // 下载器
    private TaskListener        listener;      // 下载任务监听器
    private       Downloader.ProgressListener progressListener;       // 下载文件的进度监听器
    private volatile boolean        cancelled;     // 任务是否取消
    private volatile boolean        paused;        // 任务是否暂停

    DownloadTask(DownloadInfo info, ConfigSettings config, TaskListener listener) {
        this.cancelled = false;
        this.paused = false;
        this.info = info;
        this.config = config;
        this.listener = listener;
        // The pause and cancel flags belong to whatever instance getDownloader returns;
        // HttpDownloader's version returns a new instance, so one task's stop request does not
        // reach another task.
        downloader = config.client.getDownloader();
        // 下载进度变化
        progressListener = (taskInfo, progress, max) -> listener.onTaskEvent(TaskEvent.UPDATE, taskInfo, progress, max);
    }

    private void notifyAfter() {
        // The File is savePath plus the generated name, which is the same name the downloader
        // renames its finished temp file to.
        listener.onTaskEvent(TaskEvent.AFTER, info, new File(info.getSavePath(), config.getNameGenerator().generateFileName(info.getUrl())));
    }

    private void notifyBefore() {
        listener.onTaskEvent(TaskEvent.BEFORE, info);
    }

    private void notifyCancel() {
        listener.onTaskEvent(TaskEvent.CANCEL, info);
    }

    private void notifyFail(DownloadException cause) {
        listener.onTaskEvent(TaskEvent.FAIL, info, cause);
    }

    private void notifyComplete() {
        listener.onTaskEvent(TaskEvent.COMPLETE, info, new File(info.getSavePath(), config.getNameGenerator().generateFileName(info.getUrl())));
    }

    private void notifyPause() {
        listener.onTaskEvent(TaskEvent.PAUSE, info);
    }

    private void notifyStart() {
        listener.onTaskEvent(TaskEvent.START, info);
    }

    /**
     * 暂停下载
     */
    public void pause() {
        this.paused = true;
        downloader.pause();
        notifyPause();
    }

    /**
     * 取消下载
     */
    public void cancel() {
        this.cancelled = true;
        downloader.cancel();
        notifyCancel();
    }

    @Override
    public void run() {
        if (!cancelled && !paused) {
            //  通知下载任务执行之前的事件
            notifyBefore();
            if (!cancelled && !paused) {
                notifyStart();
                if (!cancelled && !paused) {
                    try {
                        //  执行下载任务
                        downloader.download(info, config, progressListener);
                    } catch (DownloadException e) {
                        //  通知下载失败事件
                        notifyFail(e);
                        return;
                    }
                    // A paused or cancelled download returns from download without throwing, so
                    // this recheck is what keeps AFTER and COMPLETE from being sent for an
                    // unfinished file.
                    if (!cancelled && !paused) {
                        //  通知下载任务执行之后事件
                        notifyAfter();
                        //  通知下载任务完成事件
                        if (!cancelled && !paused) notifyComplete();
                    }
                }
            }
        }
    }
}
