package app.config.setup;

import java.util.concurrent.ConcurrentHashMap;

/**
 * 任务映射
 */
public class TaskMap {

    TaskMap(final ConfigSettings config) {
        new ConcurrentHashMap<>();
    }

}
