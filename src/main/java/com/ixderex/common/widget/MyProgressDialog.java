/*
 * Builds an indeterminate, cancelable ProgressDialog with the given message but does not show it,
 * so callers call show() and dismiss() themselves.
 */
package com.ixderex.common.widget;

import android.app.ProgressDialog;
import android.content.Context;

public class MyProgressDialog {

    /**
     * 获得加载中的ProgressDialog进度条
     *
     * @param message 进度条的内容
     */
    public static ProgressDialog getLoadingProgressDialog(Context context, String message) {
        ProgressDialog dialog = new ProgressDialog(context);
        dialog.setMessage(message);
        dialog.setIndeterminate(true);
        dialog.setCancelable(true);
        return dialog;
    }

}
