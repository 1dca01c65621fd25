package com.ixderex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;

import com.fourmob.datetimepicker.date.DatePickerDialog;
import com.ixderex.common.util.Battle360Util;
import com.ixderex.common.widget.VideoViewerActivity;
import com.ixderex.common.widget.customview.FeedBackView;
import com.ixderex.common.widget.customview.ImageButtonView;
import com.ixderex.common.widget.customview.ImageDotView;
import com.ixderex.common.widget.customview.ImageEditButtonView;
import com.ixderex.common.widget.customview.ImageEditView;
import com.ixderex.common.widget.customview.ImageFragmentView;
import com.ixderex.common.widget.fragment.ListDialogFragment;
import com.ixderex.entity.FeedItem;
import com.ixderex.module.customform.entity.GDControl;
import com.ixderex.module.customform.entity.GDFormBean;
import com.ixderex.module.customform.entity.GDGroup;
import com.ixderex.module.customform.module.FlowBeanFragment;
import com.ixderex.module.gps.GpsReceiver;
import com.ixderex.module.lq.illegalreport.IllegalReportActivity;
import com.ixderex.module.navigation.NavigationActivity;
import com.sleepbot.datetimepicker.time.RadialPickerLayout;
import com.sleepbot.datetimepicker.time.TimePickerDialog;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.concurrent.Callable;

/**
 * The custom forms of the five form assets, each in the screen the app opens it in: typed values,
 * a photo and a picked date come back out of the form.
 */
public class FormsTest extends AppTestBase {

    @Test
    public void eachFormAssetGivesBackTypedValuesAPhotoAndAPickedDate() throws Exception {
        NavigationActivity nav = menuGrid("worker");
        tapTile(nav, "案件上报");
        shadowOf((AlertDialog) lastDialog(nav).getDialog()).clickOnItem(0);
        idle();
        fillAndReadBack(startNext(nav), "[photo, typed]");
        tapTile(nav, "违章上报");
        fillAndReadBack(startNext(nav), "[date, photo, typed]");
        tapTile(nav, "环卫上报");
        fillAndReadBack(startNext(nav), "[photo, typed]");
        tapTile(nav, "简易执法");
        fillAndReadBack(startNext(nav), "[date, photo, typed]");
        Activity dashboard = loginAs("leader");
        dashboard.findViewById(R.id.layout_casequery).performClick();
        fillAndReadBack(startNext(dashboard), "[date, typed]");
    }

    /** Types into every text row, takes a photo, picks a date where the form has one; reads them back. */
    private void fillAndReadBack(Activity screen, String kinds) throws Exception {
        FlowBeanFragment form = form(screen);
        Map<String, String> expected = new LinkedHashMap<>();
        Set<String> done = new TreeSet<>();
        for (FeedBackView row : rows(form)) {
            GDControl c = (GDControl) row.getTag();
            if (row.getVisibility() != View.VISIBLE || !row.isEnabled()) continue;
            if (row instanceof ImageEditView) {
                firstOf(row, EditText.class).setText(c.Name + "1");
                expected.put(c.Name, c.Name + "1");
                done.add("typed");
            } else if (row instanceof ImageFragmentView) {
                expected.put(c.Name, takePhoto(screen, row));
                done.add("photo");
            } else if (c.Type.equals("仅日期")) {
                pickDate(screen, (ImageButtonView) row, 2024, 4, 9);
                expected.put(c.Name, "2024-05-09");
                done.add("date");
            } else if (c.Type.equals("日期框")) {
                pickDate(screen, (ImageButtonView) row, 2024, 4, 9);
                pickTime(screen, 8, 30);
                expected.put(c.Name, "2024-05-09 08:30:00");
                done.add("date");
            }
        }
        List<FeedItem> items = form.getFeedbackItems(1);
        assertNotNull(screen.getClass().getSimpleName() + ": a must-fill row stayed empty", items);
        Map<String, String> back = new LinkedHashMap<>();
        for (FeedItem item : items) back.put(item.Name, item.Value);
        for (Map.Entry<String, String> e : expected.entrySet())
            assertEquals(screen.getClass().getSimpleName() + " " + e.getKey(), e.getValue(), back.get(e.getKey()));
        assertEquals(screen.getClass().getSimpleName(), kinds, done.toString());
    }

    @Test
    public void textChoiceAndDateControlsTakeInputAndGiveItBack() {
        menuGrid("worker");
        final List<String> changed = new ArrayList<>();
        GDControl picker = control("值选择器", "甲,乙,丙", "");
        picker.setOnSelectedChangedListener(new GDControl.OnSelectedChangedListener() {
            @Override
            public void onSelectedChanged(GDControl ctrl, String value) {
                changed.add(ctrl.Name + "=" + value);
            }
        });
        GDControl longText = control("长文本", "", "");
        longText.DisplayColSpan = 100;
        GDControl distance = control("距离", "", "");
        distance.Value = "35";
        GDControl reserved = control("保留字", "", "");
        reserved.Value = "保留";
        GDControl label = control("标签", "", "");
        label.DefaultValues = "$用户名$";
        GDControl dropDown = control("下拉框", "", "红,绿");
        GDControl cascade = control("联动框", "", "上;下");
        cascade.DisplayName = "联动;联动框";
        GDControl concentration = control("浓度", "", "");
        concentration.Value = "0.5";
        FlowBeanFragment form = host(control("短文本", "", ""), longText, control("浮点型", "", ""), distance,
                control("本人姓名", "", ""), control("本人部门", "", ""), reserved, label, picker,
                control("动态值选择器", "子,丑", ""), dropDown, control("多值", "", "大,小"),
                control("值复选器", "A,B,C", ""), control("可编辑值选择器", "一,二", ""),
                control("平铺值选择器", "是,否", ""), control("是否", "", ""), cascade, concentration,
                control("日期框", "", ""), control("日期框V2", "", ""), control("仅时间", "", ""),
                control("仅日期", "", ""), control("仅日期V2", "", ""),
                control("时间", "", ""), control("人员选择器", "", ""));
        Activity a = form.getActivity();
        Map<String, View> rows = new LinkedHashMap<>();
        for (FeedBackView row : rows(form)) rows.put(((GDControl) row.getTag()).Name, row);
        // the types the first commit builds no view for get no row; the others do
        assertEquals(23, rows.size());
        assertTrue(!rows.containsKey("时间") && !rows.containsKey("人员选择器"));

        firstOf(rows.get("短文本"), EditText.class).setText("短");
        firstOf(rows.get("长文本"), EditText.class).setText("第一行\n第二行");
        firstOf(rows.get("浮点型"), EditText.class).setText("12.5");
        assertTrue(!firstOf(rows.get("距离"), EditText.class).isEnabled());
        pickItem(a, ((ImageButtonView) rows.get("值选择器")).getButton(), 2);
        pickItem(a, ((ImageButtonView) rows.get("动态值选择器")).getButton(), 1);
        pickItem(a, ((ImageButtonView) rows.get("下拉框")).getButton(), 1);
        pickItem(a, ((ImageButtonView) rows.get("多值")).getButton(), 1);
        ((ImageButtonView) rows.get("值复选器")).getButton().performClick();
        idle();
        AlertDialog checks = (AlertDialog) lastDialog((FragmentActivity) a).getDialog();
        shadowOf(checks).clickOnItem(0);
        shadowOf(checks).clickOnItem(2);
        checks.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        firstOf(rows.get("可编辑值选择器"), EditText.class).setText("自填");
        button(rows.get("平铺值选择器"), "否").performClick();
        firstOf(rows.get("是否"), CheckBox.class).performClick();
        pickDate(a, (ImageButtonView) rows.get("日期框"), 2024, 0, 31);
        pickTime(a, 7, 5);
        pickDate(a, (ImageButtonView) rows.get("日期框V2"), 2023, 11, 1);
        pickTime(a, 23, 59);
        ((ImageButtonView) rows.get("仅时间")).getButton().performClick();
        idle();
        pickTime(a, 9, 0);
        pickDate(a, (ImageButtonView) rows.get("仅日期"), 2024, 4, 9);
        pickDate(a, (ImageButtonView) rows.get("仅日期V2"), 2024, 9, 10);

        Map<String, String> back = values(form);
        assertEquals("短", back.get("短文本"));
        assertEquals("第一行\n第二行", back.get("长文本"));
        assertEquals("12.5", back.get("浮点型"));
        assertEquals("35", back.get("距离"));
        assertEquals("张伟", back.get("本人姓名"));
        assertEquals("城东中队", back.get("本人部门"));
        assertEquals("保留", back.get("保留字"));
        assertEquals("张伟", back.get("标签"));
        assertEquals("丙", back.get("值选择器"));
        assertEquals("丑", back.get("动态值选择器"));
        assertEquals("[值选择器=丙]", changed.toString());
        assertEquals("绿", back.get("下拉框"));
        assertEquals("小", back.get("多值"));
        assertEquals("A,C", back.get("值复选器"));
        assertEquals("自填", back.get("可编辑值选择器"));
        assertEquals("否", back.get("平铺值选择器"));
        assertEquals("是", back.get("是否"));
        assertEquals("上", back.get("联动框"));
        assertEquals("0.5", back.get("浓度"));
        assertEquals("2024-01-31 07:05:00", back.get("日期框"));
        assertEquals("2023-12-01 23:59:00", back.get("日期框V2"));
        assertEquals("09:00:00", back.get("仅时间"));
        assertEquals("2024-05-09", back.get("仅日期"));
        assertEquals("2024-10-10", back.get("仅日期V2"));
        pickItem(a, ((ImageEditButtonView) rows.get("可编辑值选择器")).button, 1);
        assertEquals("二", values(form).get("可编辑值选择器"));
        // the check list opens with the chosen items checked
        ((ImageButtonView) rows.get("值复选器")).getButton().performClick();
        idle();
        checks = (AlertDialog) lastDialog((FragmentActivity) a).getDialog();
        shadowOf(checks).clickOnItem(1);
        checks.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals("A,B,C", values(form).get("值复选器"));
    }

    @Test
    public void locationAndAddressControlsTakeInputAndGiveItBack() throws Exception {
        menuGrid("worker");
        GpsReceiver.getInstance().onLocationChanged(fix(120.1321, 30.2856));
        String here = GpsReceiver.getInstance().getLastLocalLocation().toXY();
        FlowBeanFragment form = host(control("当前坐标", "", ""), control("绑定地址的坐标", "", ""),
                control("百度地址", "", ""), control("当前地址", "", ""), control("坐标", "", ""),
                control("坐标V2", "", ""), control("二维码扫描", "", ""));
        final Activity a = form.getActivity();
        final Map<String, View> rows = new LinkedHashMap<>();
        for (FeedBackView row : rows(form)) rows.put(((GDControl) row.getTag()).Name, row);
        assertEquals(7, rows.size());
        // the address look-ups answer from the server's seeded addresses, nearest first
        final String hospital = "临江区人民路88号临江区人民医院";
        waitUntil("the address look-ups", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return hospital.equals(((FeedBackView) rows.get("百度地址")).getValue())
                        && hospital.equals(((FeedBackView) rows.get("当前地址")).getValue());
            }
        });
        pickItem(a, ((ImageEditButtonView) rows.get("百度地址")).button, 1);
        ((ImageEditButtonView) rows.get("当前地址")).button.performClick();
        waitUntil("the address list", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return lastDialog((FragmentActivity) a) instanceof ListDialogFragment;
            }
        });
        shadowOf((AlertDialog) lastDialog((FragmentActivity) a).getDialog()).clickOnItem(2);
        idle();
        GpsReceiver.getInstance().onLocationChanged(fix(120.1648, 30.262));
        ((ImageButtonView) rows.get("当前坐标")).getButton().performClick();
        firstOf(rows.get("坐标"), EditText.class).setText("120.1,30.2");
        ImageDotView v2 = (ImageDotView) rows.get("坐标V2");
        v2.getValueEditView().performClick();
        PopupWindow popup = shadowOf(a.getApplication()).getLatestPopupWindow();
        popup.getContentView().findViewById(R.id.currentPosition).performClick();
        waitUntil("the position look-up", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return ((ImageDotView) rows.get("坐标V2")).getValueEditView().getTag() != null;
            }
        });

        String there = GpsReceiver.getInstance().getLastLocalLocation().toXY();
        Map<String, String> back = values(form);
        assertEquals(there, back.get("当前坐标"));
        assertEquals(here, back.get("绑定地址的坐标"));
        assertEquals("临江区人民路156号人民路农贸市场", back.get("百度地址"));
        assertEquals("临江区迎宾路210号城西商业街", back.get("当前地址"));
        assertEquals("120.1,30.2", back.get("坐标"));
        assertEquals(there, back.get("坐标V2"));
        assertEquals("临江区解放路1号", ((List<?>) v2.getValueEditView().getTag()).get(0));
        assertEquals("请点击扫描二维码", back.get("二维码扫描"));
    }

    @Test
    public void mediaControlsTakeFilesAndGiveThemBack() throws Exception {
        menuGrid("worker");
        FlowBeanFragment form = host(control("图片", "", ""), control("拍照", "", ""), control("视频", "", ""),
                control("录音", "", ""), control("附件", "", ""));
        Activity a = form.getActivity();
        Map<String, View> rows = new LinkedHashMap<>();
        for (FeedBackView row : rows(form)) rows.put(((GDControl) row.getTag()).Name, row);
        assertEquals(5, rows.size());
        File media = new File(Battle360Util.getFixedPath(Battle360Util.GlobalPath.Media));

        String photo = takePhoto(a, rows.get("图片"));
        String picked = pick(a, rows.get("图片"), "相册", "现场.jpg");
        String shot = takePhoto(a, rows.get("拍照"));
        assertEquals(null, button(rows.get("拍照"), "相册"));
        String attached = pick(a, rows.get("附件"), "添加附件", "说明.pdf");

        button(rows.get("视频"), "录像").performClick();
        Intent camera = started(a, MediaStore.ACTION_VIDEO_CAPTURE);
        String video = ((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getLastPathSegment();
        write(new File(media, video), "mp4");
        shadowOf(a).receiveResult(camera, Activity.RESULT_OK, null);
        idle();

        shadowOf(a.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        button(rows.get("录音"), "录音").performClick();
        File recording = (File) field(((ImageFragmentView) rows.get("录音")).getFragment(), "recording");
        write(recording, "amr");
        button(rows.get("录音"), "停止录音").performClick();

        Map<String, String> back = values(form);
        assertEquals(photo + "," + picked, back.get("图片"));
        assertEquals(shot, back.get("拍照"));
        assertEquals(video + "#" + video.replace(".mp4", ".jpg"), back.get("视频"));
        assertEquals(recording.getName(), back.get("录音"));
        assertTrue(attached, attached.endsWith(".pdf"));
        assertEquals(attached, back.get("附件"));
        assertEquals(new File(media, photo).getAbsolutePath(), form.getAbsolutePaths().split(",")[0]);
        assertTrue(form.getRelativePaths().contains(recording.getName() + "," + attached));

        // a video opens the viewer; deleting it there drops it from the form
        firstOf(((ImageFragmentView) rows.get("视频")).getFrameLayout(), ImageView.class).performClick();
        Intent open = started(a, null);
        VideoViewerActivity viewer = Robolectric.buildActivity(VideoViewerActivity.class, open).setup().get();
        viewer.findViewById(R.id.video_viewer_delete).performClick();
        viewer.onBackPressed();
        shadowOf(a).receiveResult(open, shadowOf(viewer).getResultCode(), shadowOf(viewer).getResultIntent());
        idle();
        assertEquals("", values(form).get("视频"));
    }

    @Test
    public void aReportFormIsKeptAsADraftWhenItsScreenIsLeft() throws Exception {
        NavigationActivity nav = menuGrid("worker");
        tapTile(nav, "违章上报");
        ActivityController<IllegalReportActivity> first =
                Robolectric.buildActivity(IllegalReportActivity.class, shadowOf(nav).getNextStartedActivity()).setup();
        FlowBeanFragment form = form(first.get());
        ((FeedBackView) form.findViewByName("违章描述")).setValue("院内加盖彩钢棚");
        pickDate(first.get(), (ImageButtonView) form.findViewByName("建筑时间"), 2023, 2, 15);
        String photo = takePhoto(first.get(), form.findViewByName("现场多媒体"));
        first.pause().stop().destroy();

        tapTile(nav, "违章上报");
        FlowBeanFragment again = form(startNext(nav));
        assertEquals("院内加盖彩钢棚", ((FeedBackView) again.findViewByName("违章描述")).getValue());
        assertEquals("2023-03-15", ((FeedBackView) again.findViewByName("建筑时间")).getValue());
        assertEquals(photo, ((FeedBackView) again.findViewByName("现场多媒体")).getValue());
    }

    // ------------------------------------------------------------------ helpers

    static Location fix(double lon, double lat) {
        Location l = new Location("gps");
        l.setLongitude(lon);
        l.setLatitude(lat);
        l.setTime(System.currentTimeMillis());
        return l;
    }

    /** The GPS fix a test gave stays in the receiver, which outlives the test: drop it. */
    @After
    public void dropFix() throws Exception {
        Field last = GpsReceiver.class.getDeclaredField("lastLocation");
        last.setAccessible(true);
        last.set(GpsReceiver.getInstance(), null);
    }

    /** Taps the button that opens the system picker and answers with a file of that name. */
    static String pick(Activity a, View row, String buttonText, String name) throws Exception {
        button(row, buttonText).performClick();
        Intent chooser = started(a, Intent.ACTION_GET_CONTENT);
        File file = new File(a.getCacheDir(), name);
        write(file, "data");
        String before = values(find(a)).get(((GDControl) row.getTag()).Name);
        shadowOf(a).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
        idle();
        String after = values(find(a)).get(((GDControl) row.getTag()).Name);
        return before.isEmpty() ? after : after.substring(before.length() + 1);
    }

    static void write(File file, String text) throws Exception {
        file.getParentFile().mkdirs();
        FileOutputStream os = new FileOutputStream(file);
        os.write(text.getBytes("UTF-8"));
        os.close();
    }

    static Object field(Object o, String name) throws Exception {
        Field f = o.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f.get(o);
    }

    /** A control named after its type. */
    static GDControl control(String type, String configInfo, String defaultValues) {
        GDControl c = new GDControl(type, type, type, "", defaultValues);
        c.ConfigInfo = configInfo;
        return c;
    }

    /** The controls as one form, on a screen of the app's base class, as the report screens add it. */
    static FlowBeanFragment host(GDControl... controls) {
        GDGroup group = new GDGroup();
        group.Name = "表单";
        group.Controls = controls;
        GDFormBean bean = new GDFormBean();
        bean.Groups = new GDGroup[]{group};
        BaseActivity screen = Robolectric.buildActivity(BaseActivity.class).setup().get();
        FlowBeanFragment form = new FlowBeanFragment();
        Bundle args = new Bundle();
        args.putParcelable("GDFormBean", bean);
        form.setArguments(args);
        form.setCls(BaseActivity.class);
        screen.addFragment(form);
        idle();
        return form(screen);
    }

    static Map<String, String> values(FlowBeanFragment form) {
        Map<String, String> back = new LinkedHashMap<>();
        for (FeedItem item : form.getFeedbackItems(2)) back.put(item.Name, item.Value);
        return back;
    }

    /** Taps the button and the list item at that position in the list dialog it shows. */
    static void pickItem(Activity a, View button, int position) {
        button.performClick();
        idle();
        shadowOf((AlertDialog) lastDialog((FragmentActivity) a).getDialog()).clickOnItem(position);
        idle();
    }

    /** The screen's form, once its rows exist (the screens fetch their settings first). */
    static FlowBeanFragment form(final Activity a) {
        waitUntil("the form of " + a.getClass().getSimpleName(), new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return find(a) != null && find(a).getView() != null;
            }
        });
        return find(a);
    }

    private static FlowBeanFragment find(Activity a) {
        for (Fragment f : ((FragmentActivity) a).getSupportFragmentManager().getFragments())
            if (f instanceof FlowBeanFragment) return (FlowBeanFragment) f;
        return null;
    }

    static List<FeedBackView> rows(FlowBeanFragment form) {
        List<FeedBackView> out = new ArrayList<>();
        ViewGroup list = (ViewGroup) form.getView().findViewById(R.id.flow_bean_form);
        for (int i = 0; i < list.getChildCount(); i++)
            if (list.getChildAt(i) instanceof FeedBackView) out.add((FeedBackView) list.getChildAt(i));
        return out;
    }

    static <T extends View> T firstOf(View v, Class<T> type) {
        if (type.isInstance(v)) return type.cast(v);
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                T t = firstOf(((ViewGroup) v).getChildAt(i), type);
                if (t != null) return t;
            }
        return null;
    }

    static View button(View root, String text) {
        if (root instanceof Button && text.equals(((Button) root).getText().toString())) return root;
        if (root instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View v = button(((ViewGroup) root).getChildAt(i), text);
                if (v != null) return v;
            }
        return null;
    }

    /** Taps 拍照 in the row; the camera writes a JPEG where it was told and answers OK. */
    static String takePhoto(Activity screen, View row) throws Exception {
        button(row, "拍照").performClick();
        Intent camera = started(screen, MediaStore.ACTION_IMAGE_CAPTURE);
        Uri out = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        File file = new File(Battle360Util.getFixedPath(Battle360Util.GlobalPath.Media), out.getLastPathSegment());
        FileOutputStream os = new FileOutputStream(file);
        Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, os);
        os.close();
        shadowOf(screen).receiveResult(camera, Activity.RESULT_OK, null);
        idle();
        return file.getName();
    }

    /** Taps the row's button and picks the day in the date picker it shows, as a user would. */
    static void pickDate(Activity screen, ImageButtonView row, int year, int month, int day) {
        row.getButton().performClick();
        idle();
        DatePickerDialog picker = (DatePickerDialog) lastDialog((FragmentActivity) screen);
        picker.onDayOfMonthSelected(year, month, day);
        picker.getView().findViewById(com.fourmob.datetimepicker.R.id.done).performClick();
        idle();
    }

    /** Picks the time in the time picker that is showing, as a user would. */
    static void pickTime(Activity screen, int hour, int minute) {
        TimePickerDialog picker = (TimePickerDialog) lastDialog((FragmentActivity) screen);
        ((RadialPickerLayout) picker.getView().findViewById(com.fourmob.datetimepicker.R.id.time_picker)).setTime(hour, minute);
        picker.getView().findViewById(com.fourmob.datetimepicker.R.id.done_button).performClick();
        idle();
    }

    /** The intent last started for a result with that action (null: with none). */
    static Intent started(Activity a, String action) {
        Intent found = null;
        for (ShadowActivity.IntentForResult i; (i = shadowOf(a).getNextStartedActivityForResult()) != null; )
            if (action == null ? i.intent.getAction() == null : action.equals(i.intent.getAction())) found = i.intent;
        assertNotNull("nothing started for " + action, found);
        return found;
    }

    static DialogFragment lastDialog(FragmentActivity a) {
        DialogFragment last = null;
        for (Fragment f : a.getSupportFragmentManager().getFragments())
            if (f instanceof DialogFragment && f.isAdded()) last = (DialogFragment) f;
        return last;
    }
}
