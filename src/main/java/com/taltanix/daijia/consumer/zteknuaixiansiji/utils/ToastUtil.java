/*
 * Shows a short-duration toast with the given text in the given context.
 */
package com.taltanix.daijia.consumer.zteknuaixiansiji.utils;

import android.content.Context;
import android.widget.Toast;

public class ToastUtil {
    //短时间显示toast
    public static void showMessage(Context context, String message) {
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }
}
