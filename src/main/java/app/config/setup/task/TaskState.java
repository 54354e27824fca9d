/*
 * Names the states that a download task may be reported in.
 */
package app.config.setup.task;

/**
 * 任务状态
 */
public enum TaskState {
    WAITING, BEFORE, RUNNING, AFTER, COMPLETED, PAUSED, CANCELED, FAILED, SILENT, SYNC, UNKNOWN
}
