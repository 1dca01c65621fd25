/*
 * Drives the app's custom forms end to end on top of the Robolectric base. A field worker logs in
 * and opens four report screens from the menu grid, and a leader opens the case query from the
 * dashboard. Each screen's FlowBeanFragment is filled row by row and read back through
 * getFeedbackItems. A second test fills a violation report, destroys its screen, and checks that
 * the reopened form still holds the text, date and photo. Helpers wait for the form fragment, walk
 * the view tree for rows, fields and buttons, write a small JPEG where the capture intent points,
 * and click through the date and time pickers.
 */
package com.ixderex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import com.fourmob.datetimepicker.date.DatePickerDialog;
import com.ixderex.common.util.Battle360Util;
import com.ixderex.common.widget.customview.FeedBackView;
import com.ixderex.common.widget.customview.ImageButtonView;
import com.ixderex.common.widget.customview.ImageEditView;
import com.ixderex.common.widget.customview.ImageFragmentView;
import com.ixderex.entity.FeedItem;
import com.ixderex.module.customform.entity.GDControl;
import com.ixderex.module.customform.module.FlowBeanFragment;
import com.ixderex.module.lq.illegalreport.IllegalReportActivity;
import com.ixderex.module.navigation.NavigationActivity;
import com.sleepbot.datetimepicker.time.RadialPickerLayout;
import com.sleepbot.datetimepicker.time.TimePickerDialog;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.FileOutputStream;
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
        // 案件上报 first shows a list dialog, and choosing its first item is what starts the form
        // screen that startNext picks up.
        shadowOf((AlertDialog) lastDialog(nav).getDialog()).clickOnItem(0);
        idle();
        // kinds is the sorted set of row kinds actually filled; this form is expected to have no
        // date row.
        fillAndReadBack(startNext(nav), "[photo, typed]");
        tapTile(nav, "违章上报");
        fillAndReadBack(startNext(nav), "[date, photo, typed]");
        tapTile(nav, "环卫上报");
        fillAndReadBack(startNext(nav), "[photo, typed]");
        tapTile(nav, "简易执法");
        fillAndReadBack(startNext(nav), "[date, photo, typed]");
        // The leader's login returns a dashboard rather than the menu grid, and its case query
        // opens the fifth form.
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
            // Hidden or disabled rows are skipped, so they add nothing to the expected values or
            // to the kinds.
            if (row.getVisibility() != View.VISIBLE || !row.isEnabled()) continue;
            if (row instanceof ImageEditView) {
                // The typed value is the control name plus "1", so a row named 地址 expects 地址1.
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
        // A null list is reported as a must-fill row left empty.
        List<FeedItem> items = form.getFeedbackItems(1);
        assertNotNull(screen.getClass().getSimpleName() + ": a must-fill row stayed empty", items);
        Map<String, String> back = new LinkedHashMap<>();
        for (FeedItem item : items) back.put(item.Name, item.Value);
        // Only the rows this loop filled are compared; other items the form returns are ignored.
        for (Map.Entry<String, String> e : expected.entrySet())
            assertEquals(screen.getClass().getSimpleName() + " " + e.getKey(), e.getValue(), back.get(e.getKey()));
        // The TreeSet sorts the kinds alphabetically, so the string reads like [date, photo,
        // typed] whatever the row order.
        assertEquals(screen.getClass().getSimpleName(), kinds, done.toString());
    }

    @Test
    public void aReportFormIsKeptAsADraftWhenItsScreenIsLeft() throws Exception {
        NavigationActivity nav = menuGrid("worker");
        tapTile(nav, "违章上报");
        // The activity is built by hand rather than through startNext so the controller is kept
        // and the screen can be paused, stopped and destroyed later.
        ActivityController<IllegalReportActivity> first =
                Robolectric.buildActivity(IllegalReportActivity.class, shadowOf(nav).getNextStartedActivity()).setup();
        FlowBeanFragment form = form(first.get());
        ((FeedBackView) form.findViewByName("违章描述")).setValue("院内加盖彩钢棚");
        // Month 2 is March, so the reopened form expects 2023-03-15.
        pickDate(first.get(), (ImageButtonView) form.findViewByName("建筑时间"), 2023, 2, 15);
        String photo = takePhoto(first.get(), form.findViewByName("现场多媒体"));
        // The full teardown runs here, so the values can only come back if the screen kept them
        // when it was left.
        first.pause().stop().destroy();

        tapTile(nav, "违章上报");
        FlowBeanFragment again = form(startNext(nav));
        assertEquals("院内加盖彩钢棚", ((FeedBackView) again.findViewByName("违章描述")).getValue());
        assertEquals("2023-03-15", ((FeedBackView) again.findViewByName("建筑时间")).getValue());
        // The photo row's value is the file name that takePhoto returned.
        assertEquals(photo, ((FeedBackView) again.findViewByName("现场多媒体")).getValue());
    }

    // ------------------------------------------------------------------ helpers

    /** The screen's form, once its rows exist (the screens fetch their settings first). */
    static FlowBeanFragment form(final Activity a) {
        // The check polls because the screens fetch their settings before the form exists;
        // waitUntil fails the test after 60 seconds.
        waitUntil("the form of " + a.getClass().getSimpleName(), new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Both checks are needed because the fragment can be attached before its view has
                // been created.
                return find(a) != null && find(a).getView() != null;
            }
        });
        return find(a);
    }

    private static FlowBeanFragment find(Activity a) {
        // Returns the first FlowBeanFragment in the support manager, or null while there is none.
        for (Fragment f : ((FragmentActivity) a).getSupportFragmentManager().getFragments())
            if (f instanceof FlowBeanFragment) return (FlowBeanFragment) f;
        return null;
    }

    static List<FeedBackView> rows(FlowBeanFragment form) {
        List<FeedBackView> out = new ArrayList<>();
        // Only direct children of flow_bean_form that are FeedBackView count as rows.
        ViewGroup list = (ViewGroup) form.getView().findViewById(R.id.flow_bean_form);
        for (int i = 0; i < list.getChildCount(); i++)
            if (list.getChildAt(i) instanceof FeedBackView) out.add((FeedBackView) list.getChildAt(i));
        return out;
    }

    static <T extends View> T firstOf(View v, Class<T> type) {
        // The search is depth-first and includes v itself, so the first match in pre-order wins;
        // it returns null when nothing matches.
        if (type.isInstance(v)) return type.cast(v);
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                T t = firstOf(((ViewGroup) v).getChildAt(i), type);
                if (t != null) return t;
            }
        return null;
    }

    static View button(View root, String text) {
        // Buttons are matched by exact text, and the first match in depth-first order wins.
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
        // The row's button must start an ACTION_IMAGE_CAPTURE for a result, or started fails the
        // test.
        Intent camera = started(screen, MediaStore.ACTION_IMAGE_CAPTURE);
        Uri out = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // The file goes into the app's media folder under the output URI's last path segment;
        // writing it here plays the camera's part.
        File file = new File(Battle360Util.getFixedPath(Battle360Util.GlobalPath.Media), out.getLastPathSegment());
        FileOutputStream os = new FileOutputStream(file);
        // An 8x8 bitmap is enough to produce a real JPEG file.
        Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, os);
        os.close();
        // An OK result with no data hands control back to the screen, which finds the photo in the
        // file it asked for.
        shadowOf(screen).receiveResult(camera, Activity.RESULT_OK, null);
        idle();
        // Only the file name is returned, because that is what the row's value holds, as the draft
        // test compares.
        return file.getName();
    }

    /** Taps the row's button and picks the day in the date picker it shows, as a user would. */
    static void pickDate(Activity screen, ImageButtonView row, int year, int month, int day) {
        row.getButton().performClick();
        idle();
        DatePickerDialog picker = (DatePickerDialog) lastDialog((FragmentActivity) screen);
        picker.onDayOfMonthSelected(year, month, day);
        // Tapping done commits the chosen day, and idle lets the picker's callback update the row.
        picker.getView().findViewById(com.fourmob.datetimepicker.R.id.done).performClick();
        idle();
    }

    /** Picks the time in the time picker that is showing, as a user would. */
    static void pickTime(Activity screen, int hour, int minute) {
        // The time picker must be the newest attached dialog, the one shown after the date
        // picker's done.
        TimePickerDialog picker = (TimePickerDialog) lastDialog((FragmentActivity) screen);
        ((RadialPickerLayout) picker.getView().findViewById(com.fourmob.datetimepicker.R.id.time_picker)).setTime(hour, minute);
        picker.getView().findViewById(com.fourmob.datetimepicker.R.id.done_button).performClick();
        idle();
    }

    /** The intent last started for a result with that action (null: with none). */
    static Intent started(Activity a, String action) {
        Intent found = null;
        // The loop drains the whole queue of intents started for a result, so the last match wins
        // and earlier entries are consumed.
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
