/*
 * Static helpers that ask the ActivityManager which services are running and stop a service named
 * by class. getAllRunningService and isServiceRunning each fetch the whole running-service list
 * and compare by component class name, so callers pass fully qualified class names. stopService
 * turns such a name into an explicit Intent.
 */
package com.solrotra.hjtworker.widget;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * 应用程序运行的工具包
 */
public class ServiceUtils {


    /**
     * Throwing here keeps the class static-only, even if the constructor is reached through
     * reflection.
     */
    private ServiceUtils() {
        throw new UnsupportedOperationException("u can't instantiate me...");
    }

    /**
     * 获取所有运行服务
     */
    public static Set getAllRunningService(Context context) {
        ActivityManager activityManager = (ActivityManager) context
                .getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningServiceInfo> serviceInfos = activityManager
                .getRunningServices(Integer.MAX_VALUE);
        Set serviceSet = new HashSet();

        // A null or empty list gives null rather than an empty set, so callers must null-check the
        // result.
        if (serviceInfos != null && serviceInfos.size() != 0) {
            for (ActivityManager.RunningServiceInfo serviceInfo : serviceInfos) {
                serviceSet.add(serviceInfo.service.getClassName());
            }
        } else {
            return null;
        }
        return serviceSet;
    }

    /**
     * 判断服务是否开启
     */
    public static boolean isServiceRunning(Context context, String serviceName) {
        // 获取活动管理器

        ActivityManager manager = (ActivityManager) context
                .getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningServiceInfo> serviceInfos = manager
                .getRunningServices(Integer.MAX_VALUE);
        if (serviceInfos != null && serviceInfos.size() != 0) {
            for (ActivityManager.RunningServiceInfo service : serviceInfos) {
                // The name must match getClassName exactly, such as a fully qualified class name;
                // a short name never matches.
                if (serviceName.equals(service.service.getClassName())) {
                    return true;
                }
            }
        } else return false;
        return false;
    }

    /**
     * 停止服务
     */
    public static boolean stopService(Context context, String serviceClass) {
        // Any failure, including a class name that cannot be loaded, is printed and reported as
        // false, the same result stopService gives when no such service was running.
        try {
            return context.stopService(new Intent(context, Class.forName(serviceClass)));
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }
}
