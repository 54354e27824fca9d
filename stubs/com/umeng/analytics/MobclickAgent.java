package com.umeng.analytics;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the analytics SDK's agent: sends nothing, records each call it is given in
 * {@link #calls} as "onResume", "onPause" or "onEvent:ID:LABEL".
 */
public final class MobclickAgent {

    /**
     * Umeng's agent keeps no such list; it reports these calls to its service.
     */
    public static final List<String> calls = new ArrayList<>();

    private MobclickAgent() {
    }

    public static void onResume(Context context) {
        calls.add("onResume");
    }

    public static void onPause(Context context) {
        calls.add("onPause");
    }

    public static void onEvent(Context context, String eventId, String label) {
        calls.add("onEvent:" + eventId + ":" + label);
    }
}
