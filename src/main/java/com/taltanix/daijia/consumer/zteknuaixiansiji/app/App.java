/*
 * Eagerly created singleton giving the app's default SharedPreferences through
 * Application.getContext, so it needs Application.onCreate to have run.
 */
package com.taltanix.daijia.consumer.zteknuaixiansiji.app;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/**
 * 应用的全局配置
 */
public class App {
    private static final App me = new App();

    public static App me() {
        return me;
    }

    //应用的preference
    public SharedPreferences getSharedPreferences() {
        return PreferenceManager.getDefaultSharedPreferences(Application.getContext());
    }
}
