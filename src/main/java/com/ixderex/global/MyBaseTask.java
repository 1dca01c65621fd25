package com.ixderex.global;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.widget.Toast;

import com.ixderex.MyApplication;
import com.ixderex.common.widget.MyProgressDialog;
import com.ixderex.config.ServerConnectConfig;
import com.ixderex.entity.ResultData;

import java.util.concurrent.Executor;

/**
 * AsyncTask with an optional loading dialog. doInBackground runs on MyApplication's thread pool;
 * then, on the UI thread, the dialog closes and onSuccess (and the listener, if any) receive the
 * result, which may be null.
 */
public abstract class MyBaseTask<Params, Progress, Result> extends AsyncTask<Params, Progress, Result> {

    public interface OnWxyhTaskListener<T> {
        void doAfter(T result);
    }

    private static final String DEFAULT_MESSAGE = "正在处理,请稍候...";

    protected Context context;
    /** The server base path, ServerConnectConfig.getBaseServerPath(). */
    protected String baseURL;
    /** The logged-in user's id (0 when nobody is logged in). */
    protected long userID;

    private final boolean showDialog;
    private final String message;
    private OnWxyhTaskListener<Result> listener;
    private ProgressDialog dialog;

    public MyBaseTask(Context context) {
        this(context, true, DEFAULT_MESSAGE);
    }

    public MyBaseTask(Context context, boolean showDialog) {
        this(context, showDialog, DEFAULT_MESSAGE);
    }

    public MyBaseTask(Context context, boolean showDialog, String message) {
        this.context = context;
        this.showDialog = showDialog;
        this.message = message;
        this.baseURL = ServerConnectConfig.getInstance().getBaseServerPath();
        MyApplication app = MyApplication.getInstance();
        this.userID = app != null ? app.getUserID() : 0;
    }

    public MyBaseTask(Context context, boolean showDialog, OnWxyhTaskListener<Result> listener) {
        this(context, showDialog, DEFAULT_MESSAGE);
        this.listener = listener;
    }

    /**
     * Runs the task on MyApplication.executorService (AsyncTask's pool before that exists).
     */
    public void myExecute(Params... params) {
        Executor executor = MyApplication.executorService != null
                ? MyApplication.executorService : AsyncTask.THREAD_POOL_EXECUTOR;
        executeOnExecutor(executor, params);
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        if (showDialog && context instanceof Activity && !((Activity) context).isFinishing()) {
            dialog = MyProgressDialog.getLoadingProgressDialog(context, message);
            dialog.show();
        }
    }

    @Override
    protected void onPostExecute(Result result) {
        dismissDialog();
        onSuccess(result);
        if (listener != null) {
            listener.doAfter(result);
        }
    }

    @Override
    protected void onCancelled() {
        dismissDialog();
    }

    /**
     * Called on the UI thread with doInBackground's result (possibly null).
     */
    protected void onSuccess(Result result) {
    }

    /**
     * True for a result with a positive ResultCode; otherwise its message (or a generic one) is
     * shown as a toast.
     */
    protected boolean isResultOK(ResultData<?> result) {
        if (result != null && result.ResultCode > 0) {
            return true;
        }
        String text = result != null && result.ResultMessage != null && result.ResultMessage.length() > 0
                ? result.ResultMessage : "获取数据失败";
        if (context != null) {
            Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
        }
        return false;
    }

    private void dismissDialog() {
        try {
            if (dialog != null && dialog.isShowing()) {
                dialog.dismiss();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        dialog = null;
    }
}
