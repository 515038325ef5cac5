/*
 * Dialog showing the progress_hud layout with a text message. The static show builds, configures
 * and displays one in a single call and returns it already showing.
 */
package com.taltanix.daijia.consumer.zteknuaixiansiji.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.Window;
import android.widget.TextView;

import com.taltanix.daijia.consumer.zteknuaixiansiji.R;

/**
 * 加载框:转圈和提示文字
 */
public class ProgressHUD extends Dialog {

    public ProgressHUD(Context context) {
        super(context);
    }

    public static ProgressHUD show(Context context, CharSequence message, boolean indeterminate, boolean cancelable,
                                   OnCancelListener cancelListener) {
        ProgressHUD dialog = new ProgressHUD(context);
        // The title feature has to be dropped before setContentView, because Android rejects
        // window feature requests once content is added.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.progress_hud);
        ((TextView) dialog.findViewById(R.id.message)).setText(message);
        dialog.setCancelable(cancelable);
        dialog.setOnCancelListener(cancelListener);
        dialog.show();
        return dialog;
    }
}
