/*
 * Answers questions about other apps through the package manager and the activity manager.
 * getPackageUid turns a package name into a uid. The two running checks scan the same process
 * list, one matching by process name and one by uid, so a caller can pass the uid from
 * getPackageUid straight to isProcessRunning.
 */
package com.melvetec.wappay.utils;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.PackageManager;

import java.util.Collections;
import java.util.List;

public class AppUtil {

    /**
     * The installed package's uid, or -1 when it is not installed.
     */
    public static int getPackageUid(Context context, String packageName) {
        try {
            return context.getPackageManager().getApplicationInfo(packageName, 0).uid;
        } catch (PackageManager.NameNotFoundException e) {
            return -1;
        }
    }

    public static boolean isAppRunning(Context context, String packageName) {
        for (ActivityManager.RunningAppProcessInfo process : runningProcesses(context)) {
            // Only an exact process-name match counts, so a process whose name differs from the
            // package name is not found here.
            if (packageName.equals(process.processName)) {
                return true;
            }
        }
        return false;
    }

    public static boolean isProcessRunning(Context context, int uid) {
        for (ActivityManager.RunningAppProcessInfo process : runningProcesses(context)) {
            if (process.uid == uid) {
                return true;
            }
        }
        return false;
    }

    private static List<ActivityManager.RunningAppProcessInfo> runningProcesses(Context context) {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> processes = manager.getRunningAppProcesses();
        // getRunningAppProcesses may return null when nothing is listed; turning that into an
        // empty list lets both loops simply return false.
        return processes == null ? Collections.<ActivityManager.RunningAppProcessInfo>emptyList() : processes;
    }
}
