/*
 * Publishes the running Application in a static field during onCreate; getContext returns null
 * until then.
 */
package com.taltanix.daijia.consumer.zteknuaixiansiji.app;

import android.content.Context;

/**
 * 应用的Application,manifest中注册
 */
public class Application extends android.app.Application {
    private static Application context;

    @Override
    public void onCreate() {
        super.onCreate();
        context = this;
    }

    public static Context getContext() {
        return context;
    }
}
