package com.ixderex.global;

import android.app.Service;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.IBinder;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.ixderex.MyApplication;
import com.ixderex.common.util.BaseClassUtil;
import com.ixderex.common.util.NetUtil;
import com.ixderex.db.DatabaseHelper;
import com.ixderex.doinback.ReportInBackEntity;
import com.ixderex.module.login.UserBean;
import com.ixderex.module.lq.common.FeedbackInfo;
import com.ixderex.module.lq.common.PostResult;
import com.ixderex.module.lq.environmentreport.EnvironmentCaseInfo;
import com.ixderex.module.lq.illegalmodel.IllegalCaseInfo;

import java.util.concurrent.TimeUnit;

/**
 * Background sender of the reports the user saved "至后台等待上传": every minute it posts each
 * ReportInBack row of the logged-in user with status 1 to the row's uri and marks it status 3 once
 * the server accepts it. Started by MyApplication.Start and kept alive by MyGuardService, both
 * with the extras "configMap" (the config table as strings) and "serverConfigInfo".
 */
public class MyMainService extends Service {
    private static final long SEND_INTERVAL_SECONDS = 60;

    private MyBaseThread worker;
    private volatile long userId;

    @Override
    public void onCreate() {
        super.onCreate();
        userId = MyApplication.getInstance().getUserId_2();
        worker = new MyBaseThread() {
            public void run() {
                while (!isExit) {
                    try {
                        TimeUnit.SECONDS.sleep(SEND_INTERVAL_SECONDS);
                        int sent = sendQueuedReports(userId);
                        BaseClassUtil.logi(getName(), "后台上报完成：" + sent + "条");
                    } catch (InterruptedException e) {
                        // abort(): the loop sees isExit.
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        };
        worker.start();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        ContentValues configMap = intent == null ? null : (ContentValues) intent.getParcelableExtra("configMap");
        if (configMap != null && !TextUtils.isEmpty(configMap.getAsString("UserBean"))) {
            try {
                userId = UserBean.fromString(configMap.getAsString("UserBean")).UserID;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return super.onStartCommand(intent, flags, startId);
    }

    /**
     * Posts the user's waiting rows (status 1) and returns how many the server accepted. Rows of
     * type 部件… are the history of component edits already sent (status 1 is their only state),
     * and 简易执法 rows are sent by their own screen in two steps; both are left alone, as are
     * rows whose screen could not upload their photos yet (those go again through the screen,
     * which uploads before it posts).
     */
    public static int sendQueuedReports(long userId) {
        SQLiteDatabase db = DatabaseHelper.getInstance().getSqLiteDatabase();
        Cursor cursor = db.rawQuery("select key, uri, data, type from ReportInBack"
                        + " where status=1 and userId=CAST(? AS INTEGER) and type not like '部件%' and type<>?",
                new String[]{String.valueOf(userId), ReportInBackEntity.TYPE_JYZFSB});
        int sent = 0;
        try {
            while (cursor.moveToNext()) {
                String key = cursor.getString(0);
                String uri = cursor.getString(1);
                String data = cursor.getString(2);
                String type = cursor.getString(3);
                try {
                    if (hasMediaToUpload(type, data)) {
                        continue;
                    }
                    if (isAccepted(type, NetUtil.executeHttpPost(uri, data))) {
                        ContentValues values = new ContentValues();
                        values.put("status", 3);
                        db.update("ReportInBack", values, "key=?", new String[]{key});
                        sent++;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } finally {
            cursor.close();
        }
        return sent;
    }

    /**
     * Each report screen writes the row before uploading only when an upload fails; such a row
     * still names its local files and has no server URLs.
     */
    static boolean hasMediaToUpload(String type, String data) {
        Gson gson = new Gson();
        if ("案件上报".equals(type)) {
            FeedbackInfo info = gson.fromJson(data, FeedbackInfo.class);
            String[] uploaded = {info.Form.BeforeMedia, info.Form.MiddleMedia, info.Form.AfterMedia, info.Form.CzxcMedia};
            for (int k = 0; info.LocalMedias != null && k < info.LocalMedias.length; k++) {
                if (!TextUtils.isEmpty(info.LocalMedias[k]) && TextUtils.isEmpty(uploaded[Math.min(k, 3)])) {
                    return true;
                }
            }
        } else if (ReportInBackEntity.TYPE_WZJZSB.equals(type)) {
            IllegalCaseInfo info = gson.fromJson(data, IllegalCaseInfo.class);
            return !TextUtils.isEmpty(info.localMedia) && (info.form == null || TextUtils.isEmpty(info.form.sbxcdmt));
        } else if (ReportInBackEntity.TYPE_HWKHSB.equals(type)) {
            EnvironmentCaseInfo info = gson.fromJson(data, EnvironmentCaseInfo.class);
            return !TextUtils.isEmpty(info.localMedia) && TextUtils.isEmpty(info.sbxcdmt);
        }
        return false;
    }

    /**
     * The test each report screen applies to the same reply: a PostResult with transition true,
     * or for 环卫考核 a reply naming a featureId.
     */
    static boolean isAccepted(String type, String reply) {
        if (TextUtils.isEmpty(reply)) {
            return false;
        }
        if (ReportInBackEntity.TYPE_HWKHSB.equals(type)) {
            return reply.contains("featureId");
        }
        PostResult result = new Gson().fromJson(reply, PostResult.class);
        return result != null && result.transition;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onDestroy() {
        worker.abort();
        worker = null;
        super.onDestroy();
    }
}
