package app.config.setup.task;

/**
 * 任务事件
 */
public enum TaskEvent {

    ADD,                        // 添加
    /**
     * DownloadTask sends BEFORE, START, AFTER, COMPLETE in this order; FAIL, PAUSE or CANCEL may
     * cut it short.
     */
    BEFORE,                     // 下载之前
    START,                      // 开始下载
    AFTER,                      // 下载之后
    COMPLETE,                   // 下载完成
    CANCEL,                     // 下载取消
    FAIL,                       // 下载失败
    PAUSE,                      // 下载暂停
    RESUME,                     // 下载恢复
    UPDATE,                     // 下载更新
    UPDATE_NOW,                 // 立即更新

    REGISTER_GLOBAL,            // 全局注册
    UNREGISTER_GLOBAL,          // 全局注销
    REGISTER_SINGLE,            // 单个注册
    UNREGISTER_SINGLE,          // 单个注销

    DATA_SOURCE_INITIALIZED,    // 数据源初始化完成

}
