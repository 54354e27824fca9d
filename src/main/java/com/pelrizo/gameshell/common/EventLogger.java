/*
 * Sends named events to Analytics.track, wrapping the message as the only key of a map whose value
 * is 1.0. When the application run mode is 2, it also writes each event to logcat.
 */
package com.pelrizo.gameshell.common;

import android.content.Context;
import android.util.Log;

import analytics.lifecycle.Analytics;

import com.pelrizo.gameshell.CustomApplication;

import java.util.HashMap;

/**
 * 事件日志工具类。负责接受并展示代码中所有发生的事件。同时负责把这些事件
 * 上传给统计服务器
 * */
public class EventLogger {

    /**
     * 实际向第三方数据分析引擎发送事件的方法
     * */
    private static void reportEvent(Context context, String eventName, String message){
        // For example, logEvent(ctx, "login", "ok") tracks "login" with {ok=1.0}.
        HashMap<String, Double> map = new HashMap<>();
        map.put(message, 1d);
        Analytics.track(context, eventName, map);
    }

    /**
     * 发送事件跟踪数据到第三方统计服务
     * */
    public static void logEvent(Context context, String name, String value) {
        if (CustomApplication.getRunMode() == 2) {
            Log.i("事件", name + " - " + value);
        }
        reportEvent(context, name, value);
    }

}
