/*
 * Keeps one process-wide stack of open activities, created lazily under the class lock. Screens
 * push themselves with addActivity and drop out with removeActivity. currentActivity reads the
 * last one added, which Utils reports as the current screen.
 */
package com.taltanix.daijia.consumer.zteknuaixiansiji.adapter;

import android.app.Activity;

import java.util.Stack;

/**
 * 管理打开的activity,栈顶为当前界面
 */
public class AppManager {
    private static AppManager instance;
    private final Stack<Activity> activityStack = new Stack<>();

    private AppManager() {
    }

    public static synchronized AppManager getAppManager() {
        if (instance == null) {
            instance = new AppManager();
        }
        return instance;
    }

    //添加activity到栈中
    public void addActivity(Activity activity) {
        activityStack.add(activity);
    }

    //从栈中移除activity
    public void removeActivity(Activity activity) {
        activityStack.remove(activity);
    }

    //当前界面,没有时返回null
    public Activity currentActivity() {
        return activityStack.isEmpty() ? null : activityStack.lastElement();
    }
}
