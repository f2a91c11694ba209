/*
 * Application that keeps its application context in a static field for getContext and sets up
 * Universal Image Loader with the default configuration. It also registers lifecycle callbacks
 * that record each created or resumed activity in MyActivityManager.
 */
package com.valrevia.PMTAndroid.basic;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

public class MyApplication extends Application {
    private static Context context;

    @Override
    public void onCreate() {
        super.onCreate();
        // The application context does not hold any screen. getContext returns null until this
        // line has run.
        context = getApplicationContext();
        //初始化图片加载框架（商品详情轮播图）
        ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
        // Recording on resume as well as on create makes a screen you return to current again.
        // Pause, stop and destroy leave the record as it is, so it can still point at a finished
        // activity until that activity is collected.
        registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacks() {
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
                MyActivityManager.getInstance().setCurrentActivity(activity);
            }

            public void onActivityResumed(Activity activity) {
                MyActivityManager.getInstance().setCurrentActivity(activity);
            }

            public void onActivityStarted(Activity activity) {
            }

            public void onActivityPaused(Activity activity) {
            }

            public void onActivityStopped(Activity activity) {
            }

            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            }

            public void onActivityDestroyed(Activity activity) {
            }
        });
    }

    public static Context getContext() {
        return context;
    }
}
