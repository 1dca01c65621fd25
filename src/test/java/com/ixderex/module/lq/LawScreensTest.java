/*
 * Drives the menu-grid screens of the officer and worker accounts under Robolectric, against the
 * `server` field that the base class provides. Each test starts from `menuGrid`, taps a tile by
 * its label and takes the started screen with `startNext`. It then checks what the screen shows,
 * which rows the server's tables hold, or which intent was fired. Loads, image replies and
 * sign-ins finish on later looper turns, so the checks wait with `waitUntil` or `idle` rather than
 * asserting at once. The private helpers read contact names from the adapter, open a contact row,
 * press a bottom-bar button by its label, pull the ACTION_CALL intent out of an activity's started
 * intents, and touch a calendar day by computing its cell.
 */
package com.ixderex.module.lq;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.toolbox.NetworkImageView;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.ixderex.AppTestBase;
import com.ixderex.R;
import com.ixderex.common.widget.fragment.OkCancelDialogFragment;
import com.ixderex.module.contact.ContactsActivity;
import com.ixderex.module.contact.SortModel;
import com.ixderex.module.navigation.NavigationActivity;
import com.ixderex.module.signin.SignInActivity;
import com.ixderex.module.signin.ZWCalendarView;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

/** 一般执法, 通知公告, 电子打卡, 通讯录 and 单键拨号, each from the menu grid. */
public class LawScreensTest extends AppTestBase {

    @Test
    public void normalLawListRefreshesAndOpensTheCaseDocument() throws Exception {
        NavigationActivity nav = menuGrid("officer");
        tapTile(nav, "一般执法");
        Activity law = startNext(nav);
        PullToRefreshListView ptr = (PullToRefreshListView) law.findViewById(R.id.maintenanceFormList);
        ListView list = ptr.getRefreshableView();
        // The adapter's count includes the list's header views, so the headers are subtracted to
        // count only the case rows.
        assertEquals(5, list.getAdapter().getCount() - list.getHeaderViewsCount());
        // the first pull-down's result (the stand-in keeps the footer's label off screen)
        assertTrue(((TextView) ReflectionHelpers.getField(ptr, "footerLayout")).getText().toString()
                .endsWith("全部加载完成:5条"));
        // The position passed is offset by the header count, so `+ 2` selects the third case row,
        // the one whose document is `case3.pdf`.
        list.performItemClick(null, list.getHeaderViewsCount() + 2, 2);
        Activity doc = startNext(law);
        // The expected byte count is read from the bundled asset itself, so the label check
        // follows whatever file is shipped rather than a fixed number.
        InputStream asset = doc.getAssets().open("doc/case3.pdf");
        int size = asset.available();
        asset.close();
        assertTrue(visibleTexts(doc.getWindow().getDecorView()).contains("case3.pdf (" + size + " bytes)"));
    }

    @Test
    public void noticeListAndDetailShowTheAttachmentImage() {
        NavigationActivity nav = menuGrid("officer");
        tapTile(nav, "通知公告");
        Activity notices = startNext(nav);
        ListView list = ((PullToRefreshListView) notices.findViewById(R.id.maintenanceFormList)).getRefreshableView();
        // Waiting for exactly four rows past the headers ensures the notices have arrived before
        // each row's view is built.
        waitUntil("the notices", () -> list.getAdapter().getCount() == list.getHeaderViewsCount() + 4);
        List<String> urls = new ArrayList<>();
        // Each row's view is built through the adapter, and the URL its `NetworkImageView` was
        // given is read from the private `mUrl` field, the URL the row asks the image loader for.
        for (int i = list.getHeaderViewsCount(); i < list.getAdapter().getCount(); i++)
            urls.add(ReflectionHelpers.getField(list.getAdapter().getView(i, null, list).findViewById(R.id.ivNetImage), "mUrl"));
        // The first notice carries an attachment, so its image URL names that file in the
        // `fileName` query parameter.
        assertTrue(urls.get(0).contains("fileName=notice1.png&"));
        for (String url : urls)
            assertFalse(url, url.contains("fileName=null")); // a notice without 附件 asks for no file "null"
        // Clicking the first row after the headers opens that notice's detail screen.
        list.performItemClick(null, list.getHeaderViewsCount(), 0);
        Activity detail = startNext(notices);
        List<String> texts = visibleTexts(detail.getWindow().getDecorView());
        assertTrue(texts.contains("通告详情"));
        assertTrue(texts.contains("关于开展市容环境集中整治的通知"));
        // The detail's image arrives through the image loader, so each poll of the wait below
        // advances the main looper before checking for a drawable.
        NetworkImageView image = (NetworkImageView) detail.findViewById(R.id.ivFirst);
        waitUntil("the attachment image", () -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200)); // the image loader batches its replies
            return image.getDrawable() != null;
        });
    }

    @Test
    public void signInFromTheMenuShowsTheMonthsRecordsAndSigns() {
        NavigationActivity nav = menuGrid("worker");
        tapTile(nav, "电子打卡");
        SignInActivity sign = (SignInActivity) startNext(nav);
        // `now` is taken once, so the month header, the page-back decision and the date checked at
        // the end all use the same moment.
        Calendar now = Calendar.getInstance(Locale.CHINA);
        TextView month = (TextView) sign.findViewById(R.id.tv_calendar_show);
        // `Calendar.MONTH` is zero-based, hence the `+ 1`: in March it yields 2 and the header
        // must read "… 年 3 月".
        waitUntil("this month", () -> month.getText().toString().equals(
                now.get(Calendar.YEAR) + " 年 " + (now.get(Calendar.MONTH) + 1) + " 月"));
        Calendar late = Calendar.getInstance(Locale.CHINA);
        late.add(Calendar.DAY_OF_MONTH, -2); // the seeded late sign-in
        // If today is the 1st or 2nd, two days back lies in the previous month, so the calendar is
        // paged back once before that day is touched.
        if (late.get(Calendar.MONTH) != now.get(Calendar.MONTH))
            sign.findViewById(R.id.calendar_previous).performClick();
        ZWCalendarView calendar = (ZWCalendarView) sign.findViewById(R.id.calendarView);
        TextView exception = (TextView) sign.findViewById(R.id.tvSignInException);
        // The touch is repeated on every poll, because a tap made before the month's records load
        // would show no exception; once they are in, the late day shows 是.
        waitUntil("the month's records", () -> {
            tapDay(calendar, late);
            return "是".equals(exception.getText().toString());
        });
        assertEquals("迟到", ((TextView) sign.findViewById(R.id.tvSignInExceptionReason)).getText().toString());

        // Returning to today before signing puts the calendar back on the current day after the
        // earlier page-back and day tap.
        sign.findViewById(R.id.tv_calendar_today).performClick();
        idle();
        sign.findViewById(R.id.btnSign).performClick();
        idle();
        // Any confirmation shown before the sign-in is accepted through `btn_ok`, so the test
        // passes whether or not the dialog appears.
        for (Fragment f : sign.getSupportFragmentManager().getFragments())
            if (f instanceof OkCancelDialogFragment) // off the work times or outside a grid: confirm
                f.getView().findViewById(R.id.btn_ok).performClick();
        waitUntil("the sign-in", () -> "签到成功".equals(ShadowToast.getTextOfLatestToast()));
        // The count covers every row of signer 2: the seeded ones plus the one just made.
        assertEquals(4, server.rows("select * from L_41000601 where 签到人ID=2").size());
        // without a GPS fix the place is 0,0, in no grid
        assertTrue(String.valueOf(server.rows("select 异常原因 from L_41000601 where 签到人ID=2 order by 签到时间 desc")
                .get(0).get("异常原因")).contains("不在责任网格内"));
        // `%tF` formats as year-month-day, and `Locale.US` keeps ASCII digits, so the prefix
        // matches the record time shown for today.
        TextView time = (TextView) sign.findViewById(R.id.tvSignInTime);
        waitUntil("today's record", () -> time.getText().toString().startsWith(
                String.format(Locale.US, "%tF", now)));
    }

    @Test
    public void signInWithTheServerAwayTellsSoAndStillSignsWhenItIsBack() throws Exception {
        NavigationActivity nav = menuGrid("worker");
        // Cutting the server off before the tile is tapped makes the screen's first load fail,
        // which shows the 获取数据失败： toast.
        serverUnreachable();
        tapTile(nav, "电子打卡");
        SignInActivity sign = (SignInActivity) startNext(nav);
        waitUntil("the failure", () -> String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith("获取数据失败："));
        // The server is restored before 签到 is pressed, so only the initial load fails and the
        // sign-in itself reaches the server.
        serverBack();
        // no work times: 签到 asks first, as off the work times
        assertEquals(View.VISIBLE, sign.findViewById(R.id.btnSign).getVisibility());
        sign.findViewById(R.id.btnSign).performClick();
        idle();
        // Confirms the dialog through `btn_ok`, as the previous test does.
        for (Fragment f : sign.getSupportFragmentManager().getFragments())
            if (f instanceof OkCancelDialogFragment) f.getView().findViewById(R.id.btn_ok).performClick();
        waitUntil("the sign-in", () -> "签到成功".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(4, server.rows("select * from L_41000601 where 签到人ID=2").size());
    }

    @Test
    public void contactsAreSortedSearchedAndCalledAfterConfirming() {
        NavigationActivity nav = menuGrid("officer");
        tapTile(nav, "通讯录");
        ContactsActivity contacts = (ContactsActivity) startNext(nav);
        ListView list = (ListView) contacts.findViewById(R.id.lv_contacts);
        // The wait keys on the full count of four, so the order check below never runs on a
        // half-filled list.
        waitUntil("the contacts", () -> list.getAdapter().getCount() == 4);
        // The contacts come back ordered by the letters of their names, the same letters the side
        // bar indexes.
        assertEquals("[陈静, 李强, 王建国, 张伟]", names(list).toString());
        EditText search = (EditText) contacts.findViewById(R.id.et_search);
        // A letter query is matched against the names' initials, and a dashed phone number still
        // finds the contact holding that number.
        search.setText("zw");
        assertEquals("[张伟]", names(list).toString());
        search.setText("139-0571-0001");
        assertEquals("[王建国]", names(list).toString());
        // Clearing the search text restores the full list of four.
        contacts.findViewById(R.id.ivClearText).performClick();
        assertEquals(4, list.getAdapter().getCount());
        View sideBar = contacts.findViewById(R.id.sidrbar);
        // The side bar is split evenly over 27 entries, A to Z then #. W is the 23rd (index 22),
        // so the middle of its band sits at 22.5/27 of the height.
        float y = sideBar.getHeight() * (22.5f / 27); // W of A-Z and #
        long t = SystemClock.uptimeMillis();
        sideBar.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, y, 0));
        // While the finger is down, the letter under it is shown in `tvDialog`.
        assertEquals("W", ((TextView) contacts.findViewById(R.id.tvDialog)).getText().toString());
        sideBar.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 5, y, 0));
        idle();
        // On release the list jumps to the first W contact, which follows the C and L entries at
        // positions 0 and 1.
        assertEquals(2, list.getSelectedItemPosition());

        // The first contact has no mobile number, so 拨号 only shows a toast, and `call` finds no
        // ACTION_CALL among the started intents.
        Activity chen = openContact(contacts, list, 0);
        clickBottom(chen, "拨号"); // no mobile number: no call
        assertEquals("对方号码无效，无法呼叫", ShadowToast.getTextOfLatestToast());
        assertNull(call(chen));
        Activity zhang = openContact(contacts, list, 3);
        // The detail screen shows the department, the login name and the mobile number of the
        // fourth contact.
        assertTrue(visibleTexts(zhang.getWindow().getDecorView()).containsAll(java.util.Arrays.asList("城东中队", "worker", "13905710002")));
        clickBottom(zhang, "拨号");
        for (Fragment f : ((FragmentActivity) zhang).getSupportFragmentManager().getFragments())
            if (f instanceof OkCancelDialogFragment) f.getView().findViewById(R.id.btn_cancel).performClick(); // 确定
        // `call` drains the started intents up to the call, so the dial intent is found even if
        // other screens were started before it.
        assertEquals("tel:13905710002", call(zhang).getDataString());
    }

    @Test
    public void aContactWithAnEmptyNameIsListedLast() throws Exception {
        // the server's directory holds one more person, whose name is empty
        File seed = File.createTempFile("seed", ".json");
        // A temporary copy of the seed is written with the extra user placed first in the `users`
        // array; the `[` is escaped because `replaceFirst` takes a regex.
        seed.deleteOnExit();
        Files.write(seed.toPath(), new String(Files.readAllBytes(Paths.get("stubs/server/seed.json")), StandardCharsets.UTF_8)
                .replaceFirst("\"users\": \\[", "\"users\": [{\"userId\": 9, \"loginName\": \"temp\", \"cname\": \"\", \"departId\": 4, \"roles\": []},")
                .getBytes(StandardCharsets.UTF_8));
        // The property is cleared in `finally`, so it is set only while `reset` runs and does not
        // carry over to later tests even if the reset throws.
        System.setProperty("cityserver.seed", seed.getPath());
        try {
            server.reset();
        } finally {
            System.clearProperty("cityserver.seed");
        }
        NavigationActivity nav = menuGrid("officer");
        // The toast count is noted first, so the wait ends either on rows or on a new message,
        // instead of running out when the list fails to load.
        int toasts = ShadowToast.shownToastCount();
        tapTile(nav, "通讯录");
        ListView list = (ListView) startNext(nav).findViewById(R.id.lv_contacts);
        waitUntil("the contacts or a message", () -> list.getAdapter().getCount() > 0 || ShadowToast.shownToastCount() > toasts);
        // The contact with an empty name sorts after all the others and appears as an empty entry
        // at the end.
        assertEquals("[陈静, 李强, 王建国, 张伟, ]", names(list).toString());
    }

    @Test
    public void oneKeyCallDialsTheCallCentre() {
        NavigationActivity nav = menuGrid("officer");
        tapTile(nav, "单键拨号");
        // This tile starts the call itself with no confirmation, so the intent is taken straight
        // from the navigation screen.
        Intent call = shadowOf(nav).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:12319", call.getDataString());
    }

    /** The ACTION_CALL intent among those the activity started, or null. */
    private static Intent call(Activity a) {
        // Every started intent up to the first call is consumed and dropped, so a second call to
        // this helper sees only intents started after that one.
        for (Intent i; (i = shadowOf(a).getNextStartedActivity()) != null; )
            if (Intent.ACTION_CALL.equals(i.getAction())) return i;
        return null;
    }

    private static List<String> names(ListView list) {
        // Reads `SortModel.name` from each adapter item in list order, covering every item the
        // adapter counts.
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++)
            names.add(((SortModel) list.getAdapter().getItem(i)).name);
        return names;
    }

    private Activity openContact(Activity contacts, ListView list, int i) {
        // A real row view from the adapter is passed, so the click handler receives a view; the
        // position and id are both `i`.
        list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
        return startNext(contacts);
    }

    private static void clickBottom(Activity a, String text) {
        android.view.ViewGroup bar = (android.view.ViewGroup) a.findViewById(R.id.baseBottomView);
        // Clicks every bottom-bar child whose label matches; when none matches nothing is clicked,
        // and the looper still idles.
        for (int i = 0; i < bar.getChildCount(); i++)
            if (text.equals(((com.ixderex.common.widget.customview.BottomUnitView) bar.getChildAt(i)).getContent()))
                bar.getChildAt(i).performClick();
        idle();
    }

    /** Touches the day's cell (7 rows: the weekday names, then the weeks from Sunday). */
    private static void tapDay(ZWCalendarView view, Calendar day) {
        // The 1st of the same month gives the weekday column where the month begins.
        Calendar first = (Calendar) day.clone();
        first.set(Calendar.DAY_OF_MONTH, 1);
        // Sunday maps to column 0, and days follow row by row. For a month starting on Wednesday
        // (DAY_OF_WEEK 4), day 10 gives cell 3 + 9 = 12, which is column 5 of the second week.
        int cell = first.get(Calendar.DAY_OF_WEEK) - 1 + day.get(Calendar.DAY_OF_MONTH) - 1;
        // The `+ 0.5` centres the touch in its column. The `+ 1.5` skips the weekday-name row and
        // centres in the week row: for cell 12, x is 5.5/7 of the width and y is 2.5/7 of the
        // height.
        float x = view.getWidth() / 7f * (cell % 7 + 0.5f), y = view.getHeight() / 7f * (cell / 7 + 1.5f);
        long t = SystemClock.uptimeMillis();
        // A down and an up at the same point and time make a tap that the calendar reads as
        // choosing that day.
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, x, y, 0));
    }
}
