/*
 * Returns the fully qualified class name of AppManager's top activity, or an empty string when no
 * activity is registered.
 */
package com.taltanix.daijia.consumer.zteknuaixiansiji.utils;

import android.app.Activity;
import android.content.Context;

import com.taltanix.daijia.consumer.zteknuaixiansiji.adapter.AppManager;

public class Utils {
    //当前界面的类名,即AppManager栈顶的activity
    public static String getCurrentActivityName(Context context) {
        Activity current = AppManager.getAppManager().currentActivity();
        return current == null ? "" : current.getClass().getName();
    }
}
