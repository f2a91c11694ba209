/*
 * Process-wide singleton that remembers the last activity passed to setCurrentActivity through a
 * weak reference, so it does not keep that activity alive. getCurrentActivity returns null before
 * any set or after collection.
 */
package com.valrevia.PMTAndroid.basic;

import android.app.Activity;

import java.lang.ref.WeakReference;

/**
 * 记录当前在前台的页面
 */
public class MyActivityManager {
    private static final MyActivityManager instance = new MyActivityManager();
    private WeakReference<Activity> current;

    public static MyActivityManager getInstance() {
        return instance;
    }

    public Activity getCurrentActivity() {
        return current == null ? null : current.get();
    }

    public void setCurrentActivity(Activity activity) {
        current = new WeakReference<>(activity);
    }
}
