package com.ixderex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.database.Cursor;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.widget.Button;

import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.data.BarDataSet;
import com.google.gson.Gson;
import com.ixderex.common.util.NetUtil;
import com.ixderex.common.widget.fragment.OkCancelDialogFragment;
import com.ixderex.config.ServerConnectConfig;
import com.ixderex.db.DatabaseHelper;
import com.ixderex.doinback.ReportInBackEntity;
import com.ixderex.module.customform.module.FlowBeanFragment;
import com.ixderex.module.lq.casereport.FileUploadRtnInfo;
import com.ixderex.module.navigation.NavigationActivity;
import com.ixderex.net.HttpRequestJsonParse;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * The rules the jobs rest on: the token, HTTP failures, the local store, the dialogs' buttons,
 * the back key.
 */
public class FrameworkTest extends AppTestBase {

    @Test
    public void theTokenGoesWithTheCallsAndHttpFailuresAreFailures() throws Exception {
        NavigationActivity nav = menuGrid("worker");
        String base = ServerConnectConfig.getInstance().getBaseServerPath();
        String token = NetUtil.getToken();
        assertEquals("token=" + MyApplication.getInstance().getUserBean().Token, token);
        assertEquals("true", NetUtil.executeHttpGet(base + "/AuthenticationServer/token?" + token));

        File file = new File(nav.getCacheDir(), "现场.jpg");
        FileOutputStream os = new FileOutputStream(file);
        os.write("photo".getBytes("UTF-8"));
        os.close();
        String upload = base + "/professions/urban/case/upload?number=&field=&" + token;
        FileUploadRtnInfo sent = new Gson().fromJson(HttpRequestJsonParse.fromFile(upload, file, null), FileUploadRtnInfo.class);
        assertTrue(sent.success);
        File back = new File(nav.getCacheDir(), "back.jpg");
        assertTrue(NetUtil.downloadFileV2(base + "/professions/urban/case/download?fileUrl=" + sent.fileUrl + "&" + token, back));
        assertEquals(file.length(), back.length());

        // 4xx and 5xx answers, and a port nobody listens on, are thrown, not returned as a body
        expectFailure("HTTP 404", () -> NetUtil.executeHttpGet(base + "/no/such/path?" + token));
        expectFailure("HTTP 401", () -> HttpRequestJsonParse.fromFile(upload.replace(token, "token=x"), file, null));
        expectFailure("HTTP 500", () -> NetUtil.executeHttpPost(base + "/professions/urban/case/launch?" + token, "{"));
        ServerSocket gone = new ServerSocket(0);
        String closed = "http://127.0.0.1:" + gone.getLocalPort();
        gone.close();
        expectFailure("", () -> NetUtil.executeHttpGet(closed + "/AuthenticationServer/token?" + token));
        expectFailure("", () -> NetUtil.executeHttpPost(closed + "/professions/urban/case/launch?" + token, "{}"));
        expectFailure("", () -> HttpRequestJsonParse.fromFile(closed + "/professions/urban/case/upload?" + token, file, null));
        File none = new File(nav.getCacheDir(), "none.jpg");
        assertFalse(NetUtil.downloadFileV2(base + "/professions/urban/case/download?fileUrl=none.jpg&" + token, none));
        assertFalse(NetUtil.downloadFileV2(closed + "/professions/urban/case/download?fileUrl=x&" + token, none));
        assertFalse(none.exists());

        // a screen's task sees the server's refusal as a failure: onSuccess gets null, the dialog closes
        server.reset();
        tapTile(nav, "案件上报");
        shadowOf((AlertDialog) ((DialogFragment) last(nav)).getDialog()).clickOnItem(0);
        idle();
        final Activity report = startNext(nav);
        waitUntil("the task's answer", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return "获取案件配置信息失败".equals(ShadowToast.getTextOfLatestToast());
            }
        });
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        for (Fragment f : ((FragmentActivity) report).getSupportFragmentManager().getFragments())
            assertFalse(f instanceof FlowBeanFragment);
    }

    @Test
    public void reportRowsAreStoredAsTheGivenSqlReadsThem() {
        NavigationActivity nav = menuGrid("worker");
        long me = MyApplication.getInstance().getUserId_2();
        String[] types = {"案件上报", ReportInBackEntity.TYPE_HWKHSB, "核实反馈", "违章取证", "核查反馈", "违章处置",
                "违章核查", ReportInBackEntity.TYPE_WZJZSB, ReportInBackEntity.TYPE_JYZFSB};
        for (int i = 0; i < types.length; i++)
            for (int n = 0; n <= i; n++)
                new ReportInBackEntity("{}", me, 1, "u", types[i] + n, types[i], "/a.jpg", "a.jpg").insert();
        new ReportInBackEntity("{}", me + 1, 1, "u", "other", "案件上报", "", "").insert();

        // the monthly statistics count each label the screens write, in the order of its bars
        tapTile(nav, "案件统计");
        BarChart chart = (BarChart) startNext(nav).findViewById(R.id.spread_bar_chart);
        BarDataSet bars = (BarDataSet) chart.getData().getDataSets().get(0);
        for (int i = 0; i < types.length; i++)
            assertEquals(types[i], i + 1, bars.getValues().get(i).getY(), 0);

        // the report screens mark a row sent, find it by key, delete it; the lists read by status
        DatabaseHelper db = DatabaseHelper.getInstance();
        ContentValues sent = new ContentValues();
        sent.put("status", 3);
        assertEquals(1, db.update(ReportInBackEntity.class, sent, "key='违章建筑上报0'"));
        String sql = "select * from ReportInBack where userId=" + me + " and status=3 and type='"
                + ReportInBackEntity.TYPE_WZJZSB + "' order by createTime desc";
        List<ReportInBackEntity> rows = db.queryBySql(ReportInBackEntity.class, sql);
        assertEquals(1, rows.size());
        assertEquals("违章建筑上报0", rows.get(0).getKey());
        assertEquals("{}", rows.get(0).getData());
        assertEquals("/a.jpg", rows.get(0).getFilePaths());
        assertEquals(19, rows.get(0).getCreateTime().length());
        assertEquals("u", db.queryScalar(ReportInBackEntity.class, "key='违章建筑上报0'").getUri());
        assertEquals(1, db.delete(ReportInBackEntity.class, "key='违章建筑上报0'"));
        assertNull(db.queryScalar(ReportInBackEntity.class, "key='违章建筑上报0'"));
        Cursor c = db.getSqLiteDatabase().rawQuery(
                "select count(*) as c from ReportInBack where userId=" + me + " and type='案件上报'", null);
        c.moveToFirst();
        assertEquals(1, c.getInt(0));
        c.close();
    }

    @Test
    public void okCancelButtonsCallTheirListenerAndClose() {
        FragmentActivity a = Robolectric.buildActivity(BaseActivity.class).setup().get();
        final List<String> clicks = new ArrayList<>();
        for (String side : new String[]{"left", "right"}) {
            OkCancelDialogFragment d = new OkCancelDialogFragment("是否确认上报？");
            d.show(a.getSupportFragmentManager(), "");
            idle();
            d.setOnLeftButtonClickListener(v -> clicks.add("left"));
            d.setOnRightButtonClickListener(v -> clicks.add("right"));
            assertEquals("取消", ((Button) d.getView().findViewById(R.id.btn_cancel)).getText());
            assertEquals("确定", ((Button) d.getView().findViewById(R.id.btn_ok)).getText());
            d.getView().findViewById(side.equals("left") ? R.id.btn_cancel : R.id.btn_ok).performClick();
            idle();
            assertFalse(d.isAdded());
        }
        assertEquals("[left, right]", clicks.toString());
    }

    @Test
    public void backLeavesASimpleLawReportWhoseFragmentCallsBackItself() {
        NavigationActivity nav = menuGrid("worker");
        tapTile(nav, "简易执法");
        Activity law = startNext(nav);
        FormsTest.form(law);
        law.findViewById(R.id.baseActionBarImageView).performClick();
        assertTrue(law.isFinishing());
    }

    // ------------------------------------------------------------------ helpers

    interface Call {
        Object run() throws Exception;
    }

    static void expectFailure(String message, Call call) {
        try {
            call.run();
            fail("no failure: " + message);
        } catch (NetUtil.NetException e) {
            assertTrue(e.getMessage(), String.valueOf(e.getMessage()).startsWith(message));
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    static Fragment last(FragmentActivity a) {
        List<Fragment> all = a.getSupportFragmentManager().getFragments();
        return all.get(all.size() - 1);
    }
}
