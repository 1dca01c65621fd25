/*
 * Checks two rules the screens depend on, against the test server from AppTestBase. First, the
 * NetUtil and HttpRequestJsonParse calls carry the logged-in user's token, and they report 4xx and
 * 5xx answers and refused connections as NetUtil.NetException rather than returning a body.
 * Second, the title bar's back image finishes a simple law report screen. The first test logs in
 * through menuGrid and does an upload and download round trip. It then drives each call against a
 * bad path, a bad token, a bad body and a closed port. expectFailure turns each outcome into a
 * pass or an assertion error.
 */
package com.ixderex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;

import com.google.gson.Gson;
import com.ixderex.common.util.NetUtil;
import com.ixderex.config.ServerConnectConfig;
import com.ixderex.module.customform.module.FlowBeanFragment;
import com.ixderex.module.lq.casereport.FileUploadRtnInfo;
import com.ixderex.module.navigation.NavigationActivity;
import com.ixderex.net.HttpRequestJsonParse;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.net.ServerSocket;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * The rules the jobs rest on: the token, HTTP failures, the back key.
 */
public class FrameworkTest extends AppTestBase {

    @Test
    public void theTokenGoesWithTheCallsAndHttpFailuresAreFailures() throws Exception {
        // The token is read only after menuGrid has logged the worker in. It must equal the user
        // bean's Token with a "token=" prefix, so it can be appended to a query string as it
        // stands.
        NavigationActivity nav = menuGrid("worker");
        String base = ServerConnectConfig.getInstance().getBaseServerPath();
        String token = NetUtil.getToken();
        assertEquals("token=" + MyApplication.getInstance().getUserBean().Token, token);
        // The authentication endpoint answers with the plain body true for a token the server
        // knows.
        assertEquals("true", NetUtil.executeHttpGet(base + "/AuthenticationServer/token?" + token));

        // A cache file with a non-ASCII name goes through the multipart upload. Only the byte
        // length is compared after the round trip, five bytes for "photo".
        File file = new File(nav.getCacheDir(), "现场.jpg");
        FileOutputStream os = new FileOutputStream(file);
        os.write("photo".getBytes("UTF-8"));
        os.close();
        // number= and field= are sent empty. The token goes last, so replace(token, ...) below can
        // swap it for a wrong one.
        String upload = base + "/professions/urban/case/upload?number=&field=&" + token;
        // fromFile posts the file and returns the JSON body. Parsed into FileUploadRtnInfo, its
        // fileUrl names the stored file for the download below.
        FileUploadRtnInfo sent = new Gson().fromJson(HttpRequestJsonParse.fromFile(upload, file, null), FileUploadRtnInfo.class);
        assertTrue(sent.success);
        File back = new File(nav.getCacheDir(), "back.jpg");
        // The file is fetched back by the fileUrl the upload returned; downloadFileV2 returns true
        // when back.jpg was written.
        assertTrue(NetUtil.downloadFileV2(base + "/professions/urban/case/download?fileUrl=" + sent.fileUrl + "&" + token, back));
        assertEquals(file.length(), back.length());

        // 4xx and 5xx answers, and a port nobody listens on, are thrown, not returned as a body
        expectFailure("HTTP 404", () -> NetUtil.executeHttpGet(base + "/no/such/path?" + token));
        // token=x keeps the request well formed but unknown to the server, so it must come back as
        // HTTP 401.
        expectFailure("HTTP 401", () -> HttpRequestJsonParse.fromFile(upload.replace(token, "token=x"), file, null));
        // A lone { is not valid JSON, so the launch endpoint fails on the server side with HTTP
        // 500.
        expectFailure("HTTP 500", () -> NetUtil.executeHttpPost(base + "/professions/urban/case/launch?" + token, "{"));
        // Port 0 lets the system pick a free port. Closing the socket at once leaves a port nobody
        // listens on, so the three calls below get a refused connection.
        ServerSocket gone = new ServerSocket(0);
        String closed = "http://127.0.0.1:" + gone.getLocalPort();
        gone.close();
        // The empty prefix matches any message, so for a refused connection only the exception
        // type is checked.
        expectFailure("", () -> NetUtil.executeHttpGet(closed + "/AuthenticationServer/token?" + token));
        expectFailure("", () -> NetUtil.executeHttpPost(closed + "/professions/urban/case/launch?" + token, "{}"));
        expectFailure("", () -> HttpRequestJsonParse.fromFile(closed + "/professions/urban/case/upload?" + token, file, null));
        File none = new File(nav.getCacheDir(), "none.jpg");
        // downloadFileV2 reports failure by returning false rather than throwing, for a missing
        // file and for a refused connection alike. The last assert checks that no partial file is
        // left behind.
        assertFalse(NetUtil.downloadFileV2(base + "/professions/urban/case/download?fileUrl=none.jpg&" + token, none));
        assertFalse(NetUtil.downloadFileV2(closed + "/professions/urban/case/download?fileUrl=x&" + token, none));
        assertFalse(none.exists());

        // a screen's task sees the server's refusal as a failure: onSuccess gets null, the dialog closes
        server.reset();
        tapTile(nav, "案件上报");
        // The first item of the list dialog that 案件上报 opens is clicked. last() takes that dialog
        // to be the newest fragment.
        shadowOf((AlertDialog) ((DialogFragment) last(nav)).getDialog()).clickOnItem(0);
        idle();
        final Activity report = startNext(nav);
        // The task answers off the main thread, so the toast is polled for as the sign it has
        // finished.
        waitUntil("the task's answer", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return "获取案件配置信息失败".equals(ShadowToast.getTextOfLatestToast());
            }
        });
        // The loading dialog must be closed, not left spinning after the failure.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        // With no configuration, no FlowBeanFragment may have been added to the report screen.
        for (Fragment f : ((FragmentActivity) report).getSupportFragmentManager().getFragments())
            assertFalse(f instanceof FlowBeanFragment);
    }

    @Test
    public void backLeavesASimpleLawReportWhoseFragmentCallsBackItself() {
        NavigationActivity nav = menuGrid("worker");
        tapTile(nav, "简易执法");
        Activity law = startNext(nav);
        // The form is waited for first, so the back tap reaches a screen with its fragment in
        // place.
        FormsTest.form(law);
        // baseActionBarImageView is the action bar's back image; a tap on it must finish the
        // activity.
        law.findViewById(R.id.baseActionBarImageView).performClick();
        assertTrue(law.isFinishing());
    }

    // ------------------------------------------------------------------ helpers

    interface Call {
        /**
         * Returns Object, so a lambda over any of the NetUtil or fromFile calls fits without a
         * type argument, and it may throw checked exceptions.
         */
        Object run() throws Exception;
    }

    /**
     * Passes only when the call throws NetUtil.NetException whose message starts with the prefix.
     * fail throws an AssertionError, which is an Error, so neither catch below swallows it. Any
     * other exception is rethrown as AssertionError, so it fails the test instead of passing.
     */
    static void expectFailure(String message, Call call) {
        try {
            call.run();
            fail("no failure: " + message);
        } catch (NetUtil.NetException e) {
            // String.valueOf turns a null message into "null", which still starts with the empty
            // prefix. The message itself is the assertion text when the prefix does not match.
            assertTrue(e.getMessage(), String.valueOf(e.getMessage()).startsWith(message));
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /**
     * Returns the fragment added last. An empty list throws IndexOutOfBoundsException from
     * get(-1).
     */
    static Fragment last(FragmentActivity a) {
        List<Fragment> all = a.getSupportFragmentManager().getFragments();
        return all.get(all.size() - 1);
    }
}
