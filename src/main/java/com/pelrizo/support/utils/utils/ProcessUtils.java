/*
 * Finds the name of the current process and compares it with the application's declared process
 * name. The name is looked up first among the ActivityManager's running processes by pid, then
 * from /proc/<pid>/cmdline. The result is cached in a static field for later calls.
 */
package com.pelrizo.support.utils.utils;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import java.io.FileInputStream;
import java.util.List;

public final class ProcessUtils {

    /**
     * Caches whatever getProcessNameInternal returned, including an empty string, so a failed
     * lookup is not retried.
     */
    private static String processName = null;

    public static String getProcessName(Context context) {
        if (processName != null) {
            return processName;
        } else {
            processName = getProcessNameInternal(context);
            return processName;
        }
    }

    @NonNull
    private static String getProcessNameInternal(Context context) {
        int pid = android.os.Process.myPid();
        // A null context returns "" before either lookup, and that empty result is then cached by
        // getProcessName.
        if (context == null || pid <= 0) {
            return "";
        }
        String processName = null;
        {
            ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            if (am != null) {
                List<ActivityManager.RunningAppProcessInfo> processes = am.getRunningAppProcesses();
                if (processes != null) {
                    ActivityManager.RunningAppProcessInfo match = null;
                    try {
                        // Matches on pid only; an exception while iterating is logged and the
                        // /proc read is tried next.
                        for (ActivityManager.RunningAppProcessInfo process : processes) {
                            if (process.pid == pid) {
                                match = process;
                                break;
                            }
                        }
                    } catch (Exception err) {
                        Logger.error("getProcessNameInternal exception:" + err.getMessage());
                    }
                    if (match != null) {
                        return match.processName;
                    }
                }
            }
        }
        {
            FileInputStream in = null;
            byte[] buf = new byte[128];
            int len = 0;
            try {
                in = new FileInputStream("/proc/" + pid + "/cmdline");
                // Reads at most 128 bytes. cmdline separates arguments with NUL bytes, so the name
                // ends at the first zero byte.
                len = in.read(buf);
                if (len > 0) {
                    for (int i = 0; i < len; ++i) {
                        // Java bytes are signed, so any byte of 0x80 or above is negative and also
                        // ends the name, keeping only ASCII. For "com.app:push" followed by NUL,
                        // len becomes 12.
                        if (buf[i] > 128 || buf[i] <= 0) {
                            len = i;
                            break;
                        }
                    }
                    processName = new String(buf, 0, len);
                    if (processName != null) {
                        return processName;
                    }
                }
            } catch (Exception err) {
                Logger.error("getProcessNameInternal exception:" + err.getMessage());
            } finally {
                if (in != null) {
                    try {
                        in.close();
                    } catch (Exception e) {
                    }
                }
            }
        }
        return "";
    }

    /**
     * Uses the manifest process name, or the package name when that is empty, and returns true
     * only on an exact match with the current process name. An unresolved current name is compared
     * as an empty string.
     */
    public static boolean isMainProcess(Context context) {
        ApplicationInfo appInfo = context.getApplicationInfo();
        String appProcessName = null;
        if (appInfo != null) {
            appProcessName = appInfo.processName;
        }
        if (TextUtils.isEmpty(appProcessName)) {
            appProcessName = context.getPackageName();
        }
        String currentProcessName = getProcessName(context);
        if (currentProcessName == null || currentProcessName.length() == 0) {
            currentProcessName = "";
        }
        return appProcessName.equals(currentProcessName);
    }
}
