package app.config.setup.source;

import app.config.setup.TaskListener;

import com.pelrizo.support.download.entity.DownloadInfo;

import java.util.List;

/**
 * 数据源接口
 */
public interface TaskSource {

    /**
     * 获取等待下载的任务列表
     */
    List<DownloadInfo> getWaitingTasks();

    /**
     * 获取正在下载的任务列表
     */
    List<DownloadInfo> getRunningTasks();

    /**
     * 获取是否已经成功初始化
     */
    boolean isInitialized();

    /**
     * 获取已经执行结束的任务列表
     */
    List<DownloadInfo> getCompletedTasks();

    /**
     * 用于初始化“数据源”
     * <p>
     * 初始化完成之后需要通过TaskListener发送
     * TaskEvent.DATA_SOURCE_INITIALIZED事件。
     *
     * @param listener 下载任务状态的监听器
     */
    void initialize(TaskListener listener);
}
