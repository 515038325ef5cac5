/*
 * Contract for screen-level helpers: a loading indicator, message display and closing the current
 * activity.
 */
package com.taltanix.daijia.consumer.zteknuaixiansiji.viewInterface;

import android.content.Context;

/**
 * 界面的公用操作
 */
public interface BaseViewInterface {
    void showLoading(Context context);

    void hideLoading(Context context);

    void showMessage(Context context, String message);

    void finishActivity();
}
