/*
 * Provides one process-wide TaskSource that keeps nothing: every list query returns a new empty
 * ArrayList, and initialize only marks the source ready and announces it. The single instance is
 * created lazily with double-checked locking on the volatile field.
 */
package app.config.setup.source;

import app.config.setup.TaskListener;
import app.config.setup.task.TaskEvent;

import com.pelrizo.support.download.entity.DownloadInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * 内存中的任务源
 */
public class InMemoryTaskSource implements TaskSource {

    // 初始化标志
    private volatile boolean initialized = false;

    // 单例
    private static volatile InMemoryTaskSource instance;

    private InMemoryTaskSource() {
    }

    public static InMemoryTaskSource getInstance() {
        if (instance == null) {
            synchronized (InMemoryTaskSource.class) {
                if (instance == null) {
                    instance = new InMemoryTaskSource();
                }
            }
        }
        return instance;
    }

    @Override
    public List<DownloadInfo> getWaitingTasks() {
        return new ArrayList<>();
    }

    @Override
    public List<DownloadInfo> getRunningTasks() {
        return new ArrayList<>();
    }

    @Override
    public boolean isInitialized() {
        return initialized;
    }

    @Override
    public List<DownloadInfo> getCompletedTasks() {
        return new ArrayList<>();
    }

    @Override
    public void initialize(final TaskListener listener) {
        // The flag is set and DATA_SOURCE_INITIALIZED is sent on a new thread, so the event may
        // arrive after initialize has returned. Each call sends the event again.
        new Thread(new Runnable() {
            @Override
            public void run() {
                initialized = true;
                listener.onTaskEvent(TaskEvent.DATA_SOURCE_INITIALIZED);
            }
        }).start();
    }

}
