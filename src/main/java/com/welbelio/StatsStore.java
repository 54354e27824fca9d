package com.welbelio;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds the SDKs registered in this process until flush keeps them with the other records.
 */
final class StatsStore {
    private static final List<SdkInfo> pending = new ArrayList<SdkInfo>();

    static synchronized void record(SdkInfo sdkInfo) {
        pending.add(sdkInfo);
    }

    static void flush(Context context) {
        List<SdkInfo> sdks;
        synchronized (StatsStore.class) {
            sdks = new ArrayList<SdkInfo>(pending);
            pending.clear();
        }
        for (SdkInfo sdkInfo : sdks) {
            ReportWriter.writeSdk(context, sdkInfo);
        }
    }
}
