/*
 * Passes analytics lifecycle and event calls to MobclickAgent. Activity resume and pause go
 * straight through, and foreground changes are ignored. track sends each event, and echoes it to
 * the log first when the reporter was built with debug true.
 */
package com.pelrizo.gameshell.common;

import android.app.Activity;
import android.content.Context;

import analytics.lifecycle.AnalyticsDelegate;
import analytics.lifecycle.ForegroundMonitor.ForegroundState;

import com.umeng.analytics.MobclickAgent;
import com.pelrizo.support.utils.utils.Logger;

import java.util.HashMap;
import java.util.Map;

public class AnalyticsReporter implements AnalyticsDelegate {
    private boolean debugEnabled = false;


    public AnalyticsReporter(boolean debug) { debugEnabled = debug; }

    @Override
    public void onResume(Activity resumedActivity) { MobclickAgent.onResume(resumedActivity); }

    @Override
    public void onPause(Activity pausedActivity) { MobclickAgent.onPause(pausedActivity); }

    @Override
    public void onForegroundChanged(ForegroundState newState) {}

    @Override
    public void track(Context context, String eventName, HashMap<String, ?> props) {
        if (debugEnabled) {
            StringBuilder builder = new StringBuilder();
            builder.append("事件: ");
            builder.append(eventName);

            if (props != null) {
                builder.append(" params: ");
                for (Map.Entry<String, ?> entry: props.entrySet()) {
                    builder.append(entry.getKey());
                    builder.append("-");
                    builder.append(entry.getValue().toString());
                    builder.append(";");
                }
            }

            Logger.info(builder);
        }

        // Each property key becomes its own onEvent call with the key as its label, and property
        // values are never sent. For example, props {a=1, b=2} sends two events labelled "a" and
        // "b" in HashMap order. A null map sends one event labelled "0".
        if (props != null) {
            for (Map.Entry<String, ?> entry : props.entrySet()) {
                MobclickAgent.onEvent(context, eventName, entry.getKey());
            }
        } else {
            MobclickAgent.onEvent(context, eventName, "0");
        }
    }

}
