/*
 * Stand-in for Mob's MobTools (com.mob.tools.utils.DeviceHelper, not served by Maven Central). The app
 * only asks it for the running Application, used as a Context; this one takes it from the process's
 * ActivityThread (android.app.ActivityThread.currentApplication(), a hidden API, called reflectively).
 */
package com.mob.tools.utils;

import android.app.Application;

public class DeviceHelper {
    private DeviceHelper() {
    }

    public static Application getApplication() {
        try {
            Class<?> activityThread = Class.forName("android.app.ActivityThread");
            return (Application) activityThread.getMethod("currentApplication").invoke(null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("DeviceHelper stand-in: no running Application", e);
        }
    }
}
