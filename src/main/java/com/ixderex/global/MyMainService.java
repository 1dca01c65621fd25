package com.ixderex.global;

import android.app.Service;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.location.Location;
import android.os.IBinder;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.ixderex.AppManager;
import com.ixderex.MyApplication;
import com.ixderex.common.util.BaseClassUtil;
import com.ixderex.common.util.Battle360Util;
import com.ixderex.common.util.NetUtil;
import com.ixderex.config.ServerConnectConfig;
import com.ixderex.db.DatabaseHelper;
import com.ixderex.doinback.ReportInBackEntity;
import com.ixderex.module.gps.GpsReceiver;
import com.ixderex.module.gps.entity.EditResults;
import com.ixderex.module.login.UserBean;
import com.ixderex.module.lq.casereport.FileUploadRtnInfo;
import com.ixderex.module.lq.common.FeedbackInfo;
import com.ixderex.module.lq.common.PostResult;
import com.ixderex.module.lq.environmentreport.EnvironmentCaseInfo;
import com.ixderex.module.lq.illegalmodel.IllegalCaseInfo;
import com.ixderex.net.HttpRequestJsonParse;

import java.io.File;
import java.util.Date;
import java.util.concurrent.TimeUnit;

/**
 * Background sender of the reports the user saved "至后台等待上传": every minute it posts each
 * ReportInBack row of the logged-in user with status 1 to the row's uri and marks it status 3 once
 * the server accepts it, then sends the phone's newest GPS fix to the user's track. Started by
 * MyApplication.Start and kept alive by MyGuardService, both with the extras "configMap" (the
 * config table as strings) and "serverConfigInfo"; registered with AppManager, so that a forced
 * log-out stops it and the next log-in creates it afresh.
 */
public class MyMainService extends Service {
    private static final long SEND_INTERVAL_SECONDS = 60;

    private MyBaseThread worker;
    private volatile long userId;
    /** The fix last stored in the track; each fix is sent once. */
    private Location sentFix;

    @Override
    public void onCreate() {
        super.onCreate();
        AppManager.addService(this);
        userId = MyApplication.getInstance().getUserID();
        worker = new MyBaseThread() {
            public void run() {
                while (!isExit) {
                    try {
                        TimeUnit.SECONDS.sleep(SEND_INTERVAL_SECONDS);
                        int sent = sendQueuedReports(userId);
                        BaseClassUtil.logi(getName(), "后台上报完成：" + sent + "条");
                        sendNewFix();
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
     * Adds GpsReceiver's newest fix, if it is not sent yet, to the track layer 41010001 that
     * 今日轨迹 and the leader's worker map read. Returns whether the server stored it.
     */
    public boolean sendNewFix() {
        Location fix = GpsReceiver.getInstance().getLastLocation();
        if (fix == null || fix == sentFix) {
            return false;
        }
        String edits = "{\"adds\":[{\"attributes\":{\"parent_id\":" + userId
                + ",\"定位时间\":\"" + BaseClassUtil.getSystemTime(new Date(fix.getTime()))
                + "\",\"timeStamp\":" + fix.getTime() / 1000
                + "},\"geometry\":{\"x\":" + fix.getLongitude() + ",\"y\":" + fix.getLatitude() + "}}]}";
        String reply = NetUtil.executeHttpPost(ServerConnectConfig.getInstance().getBaseServerPath()
                + "/Monitor/FeatureServer/41010001/applyEdits?" + NetUtil.getToken(), edits);
        EditResults results = new Gson().fromJson(reply, EditResults.class);
        if (results == null || results.addResults == null || results.addResults.length == 0 || !results.addResults[0].success) {
            return false;
        }
        sentFix = fix;
        return true;
    }

    /**
     * Posts the user's waiting rows (status 1) and returns how many the server accepted. Rows of
     * type 部件… are the history of component edits already sent (status 1 is their only state),
     * and 简易执法 rows are sent by their own screen in two steps; both are left alone. The files a
     * screen could not upload are uploaded first, and the row keeps their server names.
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
                String type = cursor.getString(3);
                try {
                    String data = withUploadedMedia(type, cursor.getString(2));
                    ContentValues values = new ContentValues();
                    values.put("data", data);
                    db.update("ReportInBack", values, "key=?", new String[]{key});
                    if (isAccepted(type, NetUtil.executeHttpPost(uri, data))) {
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
     * The row's data once the files its screen could not upload are uploaded: a failed upload
     * leaves a report with the local names of its files and no server names.
     */
    static String withUploadedMedia(String type, String data) throws Exception {
        Gson gson = new Gson();
        if ("案件上报".equals(type)) {
            FeedbackInfo info = gson.fromJson(data, FeedbackInfo.class);
            String[] uploaded = {info.Form.BeforeMedia, info.Form.MiddleMedia, info.Form.AfterMedia, info.Form.CzxcMedia};
            for (int k = 0; info.LocalMedias != null && k < info.LocalMedias.length; k++) {
                if (!TextUtils.isEmpty(info.LocalMedias[k]) && TextUtils.isEmpty(uploaded[Math.min(k, 3)])) {
                    uploaded[Math.min(k, 3)] = upload(info.LocalMedias[k]);
                }
            }
            info.Form.BeforeMedia = uploaded[0];
            info.Form.MiddleMedia = uploaded[1];
            info.Form.AfterMedia = uploaded[2];
            info.Form.CzxcMedia = uploaded[3];
            return gson.toJson(info);
        } else if (ReportInBackEntity.TYPE_WZJZSB.equals(type)) {
            IllegalCaseInfo info = gson.fromJson(data, IllegalCaseInfo.class);
            if (!TextUtils.isEmpty(info.localMedia) && TextUtils.isEmpty(info.form.sbxcdmt)) {
                info.form.sbxcdmt = upload(info.localMedia);
            }
            return gson.toJson(info);
        } else if (ReportInBackEntity.TYPE_HWKHSB.equals(type)) {
            EnvironmentCaseInfo info = gson.fromJson(data, EnvironmentCaseInfo.class);
            if (!TextUtils.isEmpty(info.localMedia) && TextUtils.isEmpty(info.sbxcdmt)) {
                info.sbxcdmt = upload(info.localMedia);
            }
            return gson.toJson(info);
        }
        return data;
    }

    /**
     * Uploads the comma-joined files of the media folder, as the report screens do, and returns
     * their server names joined by ';'.
     */
    private static String upload(String names) throws Exception {
        String url = ServerConnectConfig.getInstance().getBaseServerPath()
                + "/professions/urban/case/upload?number=&field=&" + NetUtil.getToken();
        String path = Battle360Util.getFixedPath(Battle360Util.GlobalPath.Media);
        StringBuilder urls = new StringBuilder();
        for (String name : names.split(",")) {
            String rtn = HttpRequestJsonParse.fromFile(url, new File(path + "/" + name), null);
            FileUploadRtnInfo info = new Gson().fromJson(rtn, FileUploadRtnInfo.class);
            if (info == null || !info.success) {
                throw new Exception("多媒体上报失败");
            }
            urls.append(urls.length() > 0 ? ";" : "").append(info.fileUrl);
        }
        return urls.toString();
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
