package app.config.setup.task;

/**
 * 任务操作
 */
public enum TaskAction {
    /**
     * Requests made on a task; TaskEvent reports what happened.
     */
    START,      // 开始
    PAUSE,      // 暂停
    CANCEL,      // 取消
    CHECK,     // 检查
    ;
}
