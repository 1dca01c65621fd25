/*
 * Prints three kinds of enforcement notice on a Bluetooth receipt printer by sending command
 * bundles to DrawerService.workThread. onCreate registers an MHandler with DrawerService and
 * starts the service. onStart asks for Bluetooth, wires the buttons and enables the print buttons
 * only while the printer is connected. Search opens DeviceListActivity, and the chosen address is
 * connected in onActivityResult. Each print button reads the "info" parcel from the launching
 * intent and calls printZLZG, printGoods or printDCCF twice. Those methods send a header through
 * getBundles and print, then stream text pieces; the shared orgx field, advanced by getLength and
 * mapped to an x position by getnOrgx, lays out runs of text on one line.
 */
package com.ixderex.module.print;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v4.content.CursorLoader;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import com.lvrenyang.myprinter.DrawerService;
import com.ixderex.BaseActivity;
import com.ixderex.MyApplication;
import com.ixderex.R;
import com.ixderex.common.util.Battle360Util;
import com.ixderex.module.lq.simplelaw.LawGoodsInfo;
import com.ixderex.module.lq.simplelaw.SimpleLawCaseInfo;
import com.ixderex.module.lq.simplelaw.SimpleLawFeedbackInfo;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.lang.ref.WeakReference;
import java.util.List;

/**
 * 打印通知类
 */
public class PrintNoticeActivity extends BaseActivity
{
    /**
     * Request code for the system Bluetooth-enable prompt; onActivityResult closes this screen
     * when the prompt is declined.
     */
    private static final int REQUEST_ENABLE_BT = 2;
    /**
     * Request code for DeviceListActivity; its result carries the device address that is handed to
     * connectBt.
     */
    private static final int REQUEST_CONNECT_DEVICE = 1;

    /**
     * Package-private so that MHandler can enable and disable them through its weak reference to
     * the activity.
     */
    Button btnPrintMain, btnSearch, btnPrintGoods, btnPrintDCCF, btnClose;
    /**
     * Registered with DrawerService in onCreate and removed in onDestroy; the same instance must
     * be passed to both calls.
     */
    private Handler mHandler;

    // 字体大小
    private static int nFontSize;
    // 字体样式
    private static int nFontStyle1;

    // 缩放倍数
    private static int nScaleTimesWidth, nScaleTimesHeight;
    // 对齐方式
    private static int nTextAlign;
    // 右边距
    private static int nRightSpace;
    // 行间距
    private static int nLineHeight = 32;

    // 当前行已占用的字符宽度
    private int orgx = 0;

    /**
     * Sets up the screen. The title bar's left image acts as a back button that only finishes the
     * activity.
     */
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.print_notice_activity);

        // mHandler belongs to this instance, so onDestroy removes this screen's own handler even
        // when a second print screen is open.
        mHandler = new MHandler(this);

        // Registration comes before startService, and onDestroy removes this same instance.
        DrawerService.addHandler(mHandler);

        // 启动服务
        Intent intentService = new Intent(this, DrawerService.class);
        // startService is called on every onCreate; the button state set later in onStart reads
        // DrawerService.workThread.
        startService(intentService);

        getBaseLeftImageView().setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                finish();
            }
        });

        getBaseTextView().setText("打印执法单");
    }

    @Override
    protected void onResume()
    {
        super.onResume();
    }

    @Override
    public void onStart()
    {
        super.onStart();

        // 如果系统蓝牙没有开启，就开启
        if (!BluetoothAdapter.getDefaultAdapter().isEnabled())
        {
            // The result comes back to onActivityResult under REQUEST_ENABLE_BT; declining it
            // there finishes the activity.
            Intent enableIntent = new Intent(
                    BluetoothAdapter.ACTION_REQUEST_ENABLE);
            startActivityForResult(enableIntent, REQUEST_ENABLE_BT);
        }
        try
        {
            // Buttons are looked up and given listeners in onStart rather than onCreate.
            // ClickEvent tells them apart by identity, so each button needs its field set before
            // any click arrives.
            btnPrintMain = (Button)findViewById(R.id.btnPrintMain);
            btnPrintMain.setOnClickListener(new ClickEvent());
            btnPrintGoods = (Button)findViewById(R.id.btnPrintGoods);
            btnPrintGoods.setOnClickListener(new ClickEvent());
            btnPrintDCCF = (Button)findViewById(R.id.btnPrintDCCF);
            btnPrintDCCF.setOnClickListener(new ClickEvent());
            // 搜索
            btnSearch = (Button)findViewById(R.id.btnSearch);
            btnSearch.setOnClickListener(new ClickEvent());
            // 关闭按键
            btnClose = (Button)findViewById(R.id.btnClose);
            btnClose.setOnClickListener(new ClickEvent());

            // onStart runs again when the activity returns from DeviceListActivity, the
            // Bluetooth prompt or elsewhere. Each time, new listeners are attached and these
            // buttons follow the printer's connection; the handler sets them when it changes.
            boolean connected = DrawerService.workThread.isConnected();
            btnClose.setEnabled(connected);
            btnPrintMain.setEnabled(connected);
            btnPrintGoods.setEnabled(connected);
            btnPrintDCCF.setEnabled(connected);

        }
        catch (Exception e)
        {
            // Any failure while wiring the buttons, including one from reading the connection
            // state, is logged and the screen stays open.
            Log.e("出错信息" , e.getMessage());
        }

    }

    /**
     * Unregisters the handler, so connection and print messages no longer reach a destroyed
     * screen.
     */
    @Override
    protected void onDestroy()
    {
        super.onDestroy();

        // 退出的时候，取消handler
        DrawerService.delHandler(mHandler);
        // Cleared after delHandler so that this activity keeps no reference to the handler it no
        // longer owns.
        mHandler = null;
    }

    /**
     * Static nested handler that holds the activity through a WeakReference, so a queued message
     * does not keep a finished screen alive. It turns printer and service messages into toasts and
     * button states.
     */
    static class MHandler extends Handler
    {
        WeakReference<PrintNoticeActivity> mActivity;

        MHandler(PrintNoticeActivity activity)
        {
            mActivity = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg)
        {
            // get() returns null once the activity has been collected; every branch below
            // dereferences theActivity.
            PrintNoticeActivity theActivity = mActivity.get();
            switch (msg.what)
            {
                case 100109:
                {
                    int result = msg.arg1;
                }
                break;
                case 100101:
                case 100111:
                {
                    // arg1 equal to 1 shows success; any other value shows failure.
                    Toast.makeText(theActivity, msg.arg1 == 1 ? "成功" : "失败",
                            Toast.LENGTH_SHORT).show();
                }
                break;
                // 连接状态
                case 100005:
                {
                    int state = msg.arg1;
                    Toast.makeText(theActivity, state == 1 ? "连接成功" : "连接失败",
                            Toast.LENGTH_SHORT).show();
                    // Only a successful connection changes the buttons here. A failed one shows
                    // the toast and leaves them as they were.
                    if (state == 1)
                    {
                        theActivity.btnClose.setEnabled(true);
                        theActivity.btnPrintMain.setEnabled(true);
                        theActivity.btnPrintGoods.setEnabled(true);
                        theActivity.btnPrintDCCF.setEnabled(true);
                    }
                }
                break;
                case 100100:
                case 100200:
                {
                    int taskCount = msg.arg1;
                    int taskCode = msg.arg2;
                }
                break;
                // 所有线程就绪
                case 100300:
                {
                    Log.v("MHandler", "MSG_ALLTHREAD_READY");
                    // Sets all four buttons from the live connection state, the same rule onStart
                    // applies.
                    if (DrawerService.workThread.isConnected())
                    {
                        theActivity.btnClose.setEnabled(true);
                        theActivity.btnPrintMain.setEnabled(true);
                        theActivity.btnPrintGoods.setEnabled(true);
                        theActivity.btnPrintDCCF.setEnabled(true);
                    }
                    else
                    {
                        theActivity.btnClose.setEnabled(false);
                        theActivity.btnPrintMain.setEnabled(false);
                        theActivity.btnPrintGoods.setEnabled(false);
                        theActivity.btnPrintDCCF.setEnabled(false);
                    }
                }
                break;
                default:
                    break;
            }
        }
    }

    /**
     * One listener class serves all five buttons. Each print branch prints two copies in a row,
     * first with person true and then with false.
     */
    class ClickEvent implements View.OnClickListener
    {

        @Override
        public void onClick(View v)
        {
            // Buttons are matched by reference, so the fields set in onStart must be the views
            // that were clicked.
            if (v == btnSearch)
            {
                // 打开设备列表选择打印机
                Intent serverIntent = new Intent(PrintNoticeActivity.this,
                        DeviceListActivity.class);
                // The chosen address comes back through onActivityResult, which connects to it.
                startActivityForResult(serverIntent, REQUEST_CONNECT_DEVICE);
            }
            else if (v == btnClose)
            {
                // Same effect as the title-bar back button.
                PrintNoticeActivity.this.finish();
            }
            else if (v == btnPrintMain)
            {
                // The intent must carry a SimpleLawFeedbackInfo under "info" whose adds array has
                // at least one entry. It is read again on every click, not cached.
                Intent intent = PrintNoticeActivity.this.getIntent();
                SimpleLawFeedbackInfo info = intent.getParcelableExtra("info");
                // Only the first entry of adds is printed.
                SimpleLawCaseInfo caseInfo=info.adds[0].attributes;
                // 如果有整改要求，就继续打印
                if (caseInfo.zgyq.length() > 0)
                {
                    // 改为true，则打印执法人底联
                    PrintNoticeActivity.this.printZLZG(true, caseInfo);
                    // 改为false，则打印当事人底联
                    PrintNoticeActivity.this.printZLZG(false, caseInfo);
                }
                else
                {
                    // Nothing is sent to the printer when zgyq is empty.
                    Toast.makeText(PrintNoticeActivity.this, "无整改要求，无法打印", Toast.LENGTH_LONG).show();
                }
            }
            else if (v == btnPrintGoods)
            {
                Intent intent = PrintNoticeActivity.this.getIntent();
                SimpleLawFeedbackInfo info = intent.getParcelableExtra("info");
                SimpleLawCaseInfo caseInfo=info.adds[0].attributes;
                // 如果有没收物品，就继续打印
                if (info.goods.size() > 0)
                {
                    // 改为true，则打印执法人底联
                    PrintNoticeActivity.this.printGoods(true, caseInfo, info);
                    // 改为false，则打印当事人底联
                    PrintNoticeActivity.this.printGoods(false, caseInfo, info);
                }
                else
                {
                    Toast.makeText(PrintNoticeActivity.this, "无罚没物品，无法打印", Toast.LENGTH_LONG).show();
                }
            }
            else if (v == btnPrintDCCF)
            {
                Intent intent = PrintNoticeActivity.this.getIntent();
                SimpleLawFeedbackInfo info = intent.getParcelableExtra("info");
                // Every print button derives caseInfo the same way, from adds[0].
                SimpleLawCaseInfo caseInfo=info.adds[0].attributes;
                // 如果有处罚金额，就继续打印
                if (Float.compare(caseInfo.cfje, 0f) != 0)
                {
                    // 改为true，则打印执法人底联
                    PrintNoticeActivity.this.printDCCF(true, caseInfo);
                    // 改为false，则打印当事人底联
                    PrintNoticeActivity.this.printDCCF(false, caseInfo);
                }
                else
                {
                    // Float.compare is exact, so any amount other than 0f, however small, is
                    // printed and only 0f itself is rejected.
                    Toast.makeText(PrintNoticeActivity.this, "无处罚金额，无法打印", Toast.LENGTH_LONG).show();
                }
            }
        }

    }


    /**
     * 打印签名
     */
    private void printSign()
    {
        // Reads a signature image from the UserImage folder under a fixed file name and prints it
        // after switching to alignment 1, the value used for the notice titles.
        Bitmap signImage = BitmapFactory.decodeFile(Battle360Util.getFixedPath("UserImage") + "张三.png");
        // Alignment is sent before the image so that it applies to the image command that follows.
        Bundle bundle = getAlignBundle(1);
        DrawerService.workThread.handleCmd(100112, bundle);
        bundle = new Bundle();
        bundle.putParcelable("object1", signImage);
        bundle.putInt("intpara1", 200);
        bundle.putInt("intpara2", 0);
        // The bitmap command; handleSendImage uses the same command with intpara1 384 instead of
        // 200.
        DrawerService.workThread.handleCmd(100108, bundle);
    }

    /**
     * 打印执罚整改
     *
     * @param person 表示打印执法人或当事人(true:执法人|false:当事人)
     * @param caseInfo 案件信息
     */
    private void printZLZG(Boolean person, SimpleLawCaseInfo caseInfo)
    {
        // Header for the correction notice: code page 15 with 255 columns, alignment 1, the right
        // margin, line height nLineHeight, and a two-line title. nScaleTimes*, nFontSize and
        // nRightSpace are static and have no initializer, so Java starts them at 0 unless
        // something assigns them.
        Bundle[] bundles = getBundles(15, 255, 1, nRightSpace, nLineHeight,
                "示例县城市管理行政执法局\n" + "责令改正通知书\n", "GBK",
                nScaleTimesWidth, nScaleTimesHeight, nFontSize, 8, new byte[]{
                        28, 38});

        // Bundles are passed as 0,1,2,4,5,3, so the line-height bundle goes out last, after the
        // title text and the raw bytes.
        print(bundles[0], bundles[1], bundles[2], bundles[4], bundles[5],
                bundles[3]);

        // bundles[3] is reused here as a text bundle once the line height has been sent. x is 0
        // and alignment is still 1 from the header, so the serial line follows the title's
        // alignment.
        bundles[3] = getTextOutBundle("南城管改字" + caseInfo.zglsh + "\n", "GBK", 0, nScaleTimesWidth,
                nScaleTimesHeight, nFontSize, nFontStyle1);
        DrawerService.workThread.handleCmd(100110, bundles[3]);

        // 对齐方式
        bundles[1] = getAlignBundle(0);
        // From here on the body is left aligned until the footer switches to alignment 2.
        DrawerService.workThread.handleCmd(100112, bundles[1]);

        // getnOrgx(0) returns 0 without a line feed because only positive columns are mapped.
        bundles[3] = getTextOutBundle(caseInfo.getUserName() + ":\n",
                "GBK", getnOrgx(0), nScaleTimesWidth, nScaleTimesHeight,
                nFontSize, 256);
        DrawerService.workThread.handleCmd(100110, bundles[3]);
        String startText = "";
        // orgx is an instance field shared by all three print methods, so each sentence must reset
        // it before its first piece.
        orgx = 0;
        int blankStart = orgx;
        startText = "    经查，你（单位）于";
        // The opening piece is sent at blankStart directly. Its width then starts orgx: 4 spaces
        // count as 2 and 9 full-width characters as 9, so orgx becomes 11 and the date goes at x
        // 264.
        bundles[3] = getTextOutBundle(startText, "GBK", blankStart, nScaleTimesWidth, nScaleTimesHeight,
                nFontSize, nFontStyle1);
        DrawerService.workThread.handleCmd(100110, bundles[3]);
        // Each piece advances orgx by its measured width, and the next piece's x is derived from
        // it. Skipping an advance would overprint the next piece.
        orgx += getLength(startText);

        String happenDate = caseInfo.getHappenDate();
        // getnOrgx runs while the bundle is built, before handleCmd, so a line feed it emits goes
        // out ahead of this text.
        bundles[3] = getTextOutBundle(happenDate, "GBK", getnOrgx(orgx),
                nScaleTimesWidth, nScaleTimesHeight, nFontSize, 256);
        DrawerService.workThread.handleCmd(100110, bundles[3]);
        orgx += getLength(happenDate);

        String inText = "在";
        bundles[3] = getTextOutBundle(inText, "GBK", getnOrgx(orgx),
                nScaleTimesWidth, nScaleTimesHeight, nFontSize,
                nFontStyle1);
        DrawerService.workThread.handleCmd(100110, bundles[3]);
        orgx += getLength(inText);

        // 案件发生时地址
        String addS = caseInfo.ajfsdz;
        // Case values alternate with fixed wording and are sent with font style 256, while the
        // wording uses nFontStyle1.
        bundles[3] = getTextOutBundle(addS, "GBK", getnOrgx(orgx),
                nScaleTimesWidth, nScaleTimesHeight, nFontSize,
                256);
        DrawerService.workThread.handleCmd(100110, bundles[3]);
        orgx += getLength(addS);

        // 进行
        String dongText = "进行";
        bundles[3] = getTextOutBundle(dongText, "GBK", getnOrgx(orgx),
                nScaleTimesWidth, nScaleTimesHeight, nFontSize,
                nFontStyle1);
        DrawerService.workThread.handleCmd(100110, bundles[3]);
        orgx += getLength(dongText);

        // 案件细类
        String detailTypename = caseInfo.ajxl;
        bundles[3] = getTextOutBundle(detailTypename, "GBK", getnOrgx(orgx),
                nScaleTimesWidth, nScaleTimesHeight, nFontSize,
                256);
        DrawerService.workThread.handleCmd(100110, bundles[3]);
        orgx += getLength(detailTypename);

        // 的行为，已违反
        String effectText = "的行为，已违反";
        bundles[3] = getTextOutBundle(effectText, "GBK", getnOrgx(orgx),
                nScaleTimesWidth, nScaleTimesHeight, nFontSize,
                nFontStyle1);
        DrawerService.workThread.handleCmd(100110, bundles[3]);
        orgx += getLength(effectText);

        // 法律依据
        String flyj = caseInfo.flyj;
        bundles[3] = getTextOutBundle(flyj, "GBK",
                getnOrgx(orgx), nScaleTimesWidth, nScaleTimesHeight,
                nFontSize, 256);
        DrawerService.workThread.handleCmd(100110, bundles[3]);
        orgx += getLength(flyj);

        // 的规定，依据
        String ruleText = "的规定，依据";
        bundles[3] = getTextOutBundle(ruleText, "GBK", getnOrgx(orgx),
                nScaleTimesWidth, nScaleTimesHeight, nFontSize,
                nFontStyle1);
        DrawerService.workThread.handleCmd(100110, bundles[3]);
        orgx += getLength(ruleText);

        // The enforcement basis text from getZFYJ is measured like any other piece, so its length
        // decides where the following wording lands.
        String tiaoText = caseInfo.getZFYJ();
        bundles[3] = getTextOutBundle(tiaoText, "GBK",
                getnOrgx(orgx), nScaleTimesWidth, nScaleTimesHeight,
                nFontSize, 256);
        DrawerService.workThread.handleCmd(100110, bundles[3]);
        orgx += getLength(tiaoText);

        // 的规定，本机关现责令你（单位）
        String text = "的规定，本机关现责令你（单位）：\n";
        // The trailing newline ends the sentence line, and orgx is not advanced for it because the
        // next lines are placed at fixed columns.
        bundles[3] = getTextOutBundle(text, "GBK",
                getnOrgx(orgx), nScaleTimesWidth, nScaleTimesHeight,
                nFontSize, nFontStyle1);
        DrawerService.workThread.handleCmd(100110, bundles[3]);

        // Resetting orgx here keeps the sentence width from leaking into the fixed-column lines
        // below.
        blankStart = 0;
        orgx = blankStart;
        // 整改方案
        if (caseInfo.zgfa.indexOf("立即改正上述行为") >= 0) {
            String text2 = "√" + "立即改正上述行为。\n";
            // Column 3 maps to x 72 (3 × 24), giving the indented checkbox lines. A zgfa that
            // contains the fixed phrase prints the standard wording instead of the stored text.
            bundles[3] = getTextOutBundle(text2, "GBK",
                    getnOrgx(blankStart + 3), nScaleTimesWidth,
                    nScaleTimesHeight, nFontSize, 256);
            DrawerService.workThread.handleCmd(100110,
                    bundles[3]);
        } else {
            String text2 = "√" + caseInfo.zgfa + "\n";
            bundles[3] = getTextOutBundle(text2, "GBK",
                    getnOrgx(blankStart + 3), nScaleTimesWidth,
                    nScaleTimesHeight, nFontSize, 256);
            DrawerService.workThread.handleCmd(100110,
                    bundles[3]);
        }

        String textPre = "具体要求如下：\n";
        bundles[3] = getTextOutBundle(textPre, "GBK",
                getnOrgx(blankStart + 3), nScaleTimesWidth,
                nScaleTimesHeight, nFontSize, nFontStyle1);
        DrawerService.workThread.handleCmd(100110, bundles[3]);
        // zgyq is split on '|', escaped because split takes a regex. For example, "A|B" prints
        // "1.A" and "2.B"; split drops trailing empty entries, so "A|" prints only "1.A".
        String[] requirements = caseInfo.zgyq.split("\\|");
        for (int j = 0; j < requirements.length; j++) {
            int column = blankStart + 3;
            // Items are numbered from 1 and each ends its own line at x 72.
            bundles[3] = getTextOutBundle((j + 1) + "." + requirements[j] + "\n",
                    "GBK", getnOrgx(column),
                    nScaleTimesWidth, nScaleTimesHeight, nFontSize, 256);
            DrawerService.workThread.handleCmd(100110, bundles[3]);
        }

        // 逾期未改正的
        if (caseInfo.zgjg.indexOf("逾期未改正的") < 0)
        {
            // Whether or not zgjg contains the phrase, it is printed after a check mark at column
            // 3.
            text = "√" + caseInfo.zgjg + "\n";
            bundles[3] = getTextOutBundle(text, "GBK",
                    getnOrgx(blankStart + 3), nScaleTimesWidth,
                    nScaleTimesHeight, nFontSize, nFontStyle1);
            DrawerService.workThread.handleCmd(100110, bundles[3]);
        }
        else
        {
            text = "√" + caseInfo.zgjg + "\n";
            bundles[3] = getTextOutBundle(text, "GBK",
                    getnOrgx(blankStart + 3), nScaleTimesWidth,
                    nScaleTimesHeight, nFontSize, nFontStyle1);
            DrawerService.workThread.handleCmd(100110, bundles[3]);

        }
        // The first copy labels the officer line "执 法 人", the second "联 系 人"; the name that
        // follows is the same in both.
        if (person) {
            bundles[3] = getTextOutBundle("执 法 人:",
                    "GBK", getnOrgx(blankStart + 3),
                    nScaleTimesWidth, nScaleTimesHeight, nFontSize,
                    nFontStyle1);
            DrawerService.workThread.handleCmd(100110, bundles[3]);
        } else {
            bundles[3] = getTextOutBundle("联 系 人:",
                    "GBK", getnOrgx(blankStart + 3),
                    nScaleTimesWidth, nScaleTimesHeight, nFontSize,
                    nFontStyle1);
            DrawerService.workThread.handleCmd(100110, bundles[3]);
        }
        text = caseInfo.zfrxm + "\n";
        // Column 9 maps to x 216, leaving room for the label sent at x 72.
        bundles[3] = getTextOutBundle(
                text,
                "GBK",
                getnOrgx(blankStart + 3 + 6),
                nScaleTimesWidth,
                nScaleTimesHeight,
                nFontSize,
                256);
        DrawerService.workThread.handleCmd(100110, bundles[3]);

        bundles[3] = getTextOutBundle("联系电话:",
                "GBK", getnOrgx(blankStart + 3),
                nScaleTimesWidth, nScaleTimesHeight, nFontSize,
                nFontStyle1);
        DrawerService.workThread.handleCmd(100110, bundles[3]);

        // Uses "HomeTel/MobileNo" from the logged-in user when HomeTel is non-empty, otherwise a
        // fixed number. HomeTel must not be null.
        if (MyApplication.getInstance().getUserBean().HomeTel.length() > 0)
            text = MyApplication.getInstance().getUserBean().HomeTel + "/"
                    + MyApplication.getInstance().getUserBean().MobileNo + "\n";
        else
            text = "0000-1234567 \n";

        bundles[3] = getTextOutBundle(text, "GBK",
                getnOrgx(blankStart + 3 + 6), nScaleTimesWidth,
                nScaleTimesHeight, nFontSize, 256);
        DrawerService.workThread.handleCmd(100110, bundles[3]);

        // The agency name and the date are right aligned; x 0 is sent because alignment decides
        // placement here.
        bundles[1] = getAlignBundle(2);
        DrawerService.workThread.handleCmd(100112, bundles[1]);

        bundles[3] = getTextOutBundle("示例县城市管理行政执法局"
                        + " \n",
                "GBK", getnOrgx(0), nScaleTimesWidth,
                nScaleTimesHeight, nFontSize, nFontStyle1);
        DrawerService.workThread.handleCmd(100110, bundles[3]);

        // getnOrgx(blankStart) with blankStart 0 returns 0. The two newlines leave a gap before
        // the signature area.
        bundles[3] = getTextOutBundle((caseInfo.getNowDate() + "\n\n"),
                "GBK", getnOrgx(blankStart), nScaleTimesWidth,
                nScaleTimesHeight, nFontSize, nFontStyle1);
        DrawerService.workThread.handleCmd(100110, bundles[3]);

        // Alignment returns to 0 so the signature rows and the next print job start left aligned.
        bundles[1] = getAlignBundle(0);
        DrawerService.workThread.handleCmd(100112, bundles[1]);

        // Signature rows appear only on the first copy (person true). Label, blank, "日期:" and date
        // blanks sit at columns 0, 6, 12 and 15, which are x 0, 144, 288 and 360.
        if (person) {
            bundles[3] = getTextOutBundle("当事 人签字:",
                    "GBK", getnOrgx(blankStart),
                    nScaleTimesWidth, nScaleTimesHeight, nFontSize,
                    nFontStyle1);
            DrawerService.workThread.handleCmd(100110, bundles[3]);

            bundles[3] = getTextOutBundle("         ",
                    "GBK", getnOrgx(blankStart + 6),
                    nScaleTimesWidth, nScaleTimesHeight, nFontSize,
                    256);
            DrawerService.workThread.handleCmd(100110, bundles[3]);

            bundles[3] = getTextOutBundle("日期:",
                    "GBK", getnOrgx(blankStart + 12),
                    nScaleTimesWidth, nScaleTimesHeight, nFontSize,
                    nFontStyle1);
            DrawerService.workThread.handleCmd(100110, bundles[3]);

            bundles[3] = getTextOutBundle("     "
                            + "年   月   日\n",
                    "GBK", getnOrgx(blankStart + 15),
                    nScaleTimesWidth, nScaleTimesHeight, nFontSize,
                    256);
            DrawerService.workThread.handleCmd(100110, bundles[3]);

            bundles[3] = getTextOutBundle("执法人员签字:",
                    "GBK", getnOrgx(blankStart),
                    nScaleTimesWidth, nScaleTimesHeight, nFontSize,
                    nFontStyle1);
            DrawerService.workThread.handleCmd(100110, bundles[3]);

            bundles[3] = getTextOutBundle("         ",
                    "GBK", getnOrgx(blankStart + 6),
                    nScaleTimesWidth, nScaleTimesHeight, nFontSize,
                    256);
            DrawerService.workThread.handleCmd(100110, bundles[3]);

            bundles[3] = getTextOutBundle("日期:",
                    "GBK", getnOrgx(blankStart + 12),
                    nScaleTimesWidth, nScaleTimesHeight, nFontSize,
                    nFontStyle1);
            DrawerService.workThread.handleCmd(100110, bundles[3]);

            // The extra newline feeds paper after the last signature row.
            bundles[3] = getTextOutBundle("     年   月   日\n\n",
                    "GBK", getnOrgx(blankStart + 15),
                    nScaleTimesWidth, nScaleTimesHeight, nFontSize,
                    256);
            DrawerService.workThread.handleCmd(100110, bundles[3]);
        }
    }

    /**
     * 打印没收物品
     *
     * @param person   表示打印执法人或当事人(true:执法人|false:当事人)
     * @param caseInfo 案件信息
     */
    private void printGoods(Boolean person, SimpleLawCaseInfo caseInfo, SimpleLawFeedbackInfo simpleLawFeedbackInfo)
    {
        // Same header layout as printZLZG, with a different title line.
        Bundle[] bundles = getBundles(
                15,
                255,
                1,
                nRightSpace,
                nLineHeight,
                "示例县城市管理行政执法局\n"
                        + "先行登记保存证据、物品通知书\n",
                "GBK", nScaleTimesWidth,
                nScaleTimesHeight, nFontSize, 8, new byte[]{28, 38});

        // Same send order as in printZLZG: the line-height bundle goes last.
        print(bundles[0], bundles[1], bundles[2], bundles[4], bundles[5],
                bundles[3]);

        // The serial number here comes from dclsh, sent at x 0 under the header's alignment.
        bundles[3] = getTextOutBundle("南城管登存字" + caseInfo.dclsh
                        + "\n",
                "GBK", 0, nScaleTimesWidth, nScaleTimesHeight,
                nFontSize, nFontStyle1);
        DrawerService.workThread.handleCmd(100110, bundles[3]);

        // 对齐方式
        bundles[1] = getAlignBundle(0);
        DrawerService.workThread.handleCmd(100112, bundles[1]);

        bundles[3] = getTextOutBundle(caseInfo.getUserName() + ":\n",
                "GBK", getnOrgx(0), nScaleTimesWidth, nScaleTimesHeight,
                nFontSize, 256);
        DrawerService.workThread.handleCmd(100110, bundles[3]);

        // orgx is reset before the sentence because printZLZG or a previous copy may have left it
        // at any value.
        orgx = 0;
        int blankStart = orgx;
        String text = "    经查，你（单位）于";
        // The opening piece uses blankStart as x directly; orgx then advances by the same string's
        // width, measured again from the literal.
        bundles[3] = getTextOutBundle(text, "GBK", blankStart, nScaleTimesWidth, nScaleTimesHeight, nFontSize, nFontStyle1);
        DrawerService.workThread.handleCmd(100110, bundles[3]);
        orgx += getLength("    经查，你（单位）于");

        String happenDate = caseInfo.getHappenDate();
        bundles[3] = getTextOutBundle(happenDate, "GBK", getnOrgx(orgx),
                nScaleTimesWidth, nScaleTimesHeight, nFontSize, 256);
        DrawerService.workThread.handleCmd(100110, bundles[3]);
        orgx += getLength(happenDate);

        String inText = "在";
        bundles[3] = getTextOutBundle(inText, "GBK", getnOrgx(orgx),
                nScaleTimesWidth, nScaleTimesHeight, nFontSize,
                nFontStyle1);
        DrawerService.workThread.handleCmd(100110, bundles[3]);
        orgx += getLength(inText);

        // 案件发生时地址
        String addS = caseInfo.ajfsdz;
        bundles[3] = getTextOutBundle(addS, "GBK", getnOrgx(orgx),
                nScaleTimesWidth, nScaleTimesHeight, nFontSize,
                256);
        DrawerService.workThread.handleCmd(100110, bundles[3]);
        orgx += getLength(addS);

        // 进行
        String dongText = "进行";
        bundles[3] = getTextOutBundle(dongText, "GBK", getnOrgx(orgx),
                nScaleTimesWidth, nScaleTimesHeight, nFontSize,
                nFontStyle1);
        DrawerService.workThread.handleCmd(100110, bundles[3]);
        orgx += getLength(dongText);
        // 案件细类
        String detailTypename = caseInfo.ajxl;
        bundles[3] = getTextOutBundle(detailTypename, "GBK", getnOrgx(orgx),
                nScaleTimesWidth, nScaleTimesHeight, nFontSize,
                256);
        DrawerService.workThread.handleCmd(100110, bundles[3]);
        orgx += getLength(detailTypename);

        // 的行为，涉嫌违反
        String effectText = "的行为，涉嫌违反";
        bundles[3] = getTextOutBundle(effectText, "GBK", getnOrgx(orgx),
                nScaleTimesWidth, nScaleTimesHeight, nFontSize,
                nFontStyle1);
        DrawerService.workThread.handleCmd(100110, bundles[3]);
        orgx += getLength(effectText);

        // 法律依据
        String flyj = caseInfo.flyj;
        bundles[3] = getTextOutBundle(flyj, "GBK",
                getnOrgx(orgx), nScaleTimesWidth, nScaleTimesHeight,
                nFontSize, 256);
        DrawerService.workThread.handleCmd(100110, bundles[3]);
        orgx += getLength(flyj);

        // 的规定，本机关拟对你（单位）上述行为作进一步查处
        String ruleText = "的规定，本机关拟对你（单位）上述行为作进一步查处。根据《中华人民共和国行政处罚法》"
                + "第三十七条第二款的规定，决定对你（单位）的相关物品作为证据予以先行登记保存。对先行"
                + "登记保存的证据，在本机关作出处理决定前，负有妥善保管的义务的责任人，不得有短缺、灭"
                + "失、损毁或擅自移动等改变证据物品的任何行为。\n";
        // The long fixed statement ends in a newline, and orgx is not advanced for it; the next
        // paragraph resets orgx explicitly.
        bundles[3] = getTextOutBundle(ruleText, "GBK",
                getnOrgx(orgx), nScaleTimesWidth, nScaleTimesHeight,
                nFontSize, nFontStyle1);
        DrawerService.workThread.handleCmd(100110, bundles[3]);

        // A new paragraph starts at column 0; its text begins with four spaces, which count as two
        // columns.
        blankStart = 0;
        orgx = blankStart;
        text = "    对先行登记保存的证据，本行政机关将在七日内依法作出处理决定。请你（单位）于";
        bundles[3] = getTextOutBundle(text, "GBK", getnOrgx(blankStart),
                nScaleTimesWidth, nScaleTimesHeight, nFontSize,
                nFontStyle1);
        DrawerService.workThread.handleCmd(100110, bundles[3]);
        orgx += getLength(text);

        // getDaysLater(7) supplies the deadline shown inside the sentence, measured like the other
        // pieces.
        text = caseInfo.getDaysLater(7);
        bundles[3] = getTextOutBundle(text, "GBK",
                getnOrgx(orgx), nScaleTimesWidth, nScaleTimesHeight,
                nFontSize, 256);
        DrawerService.workThread.handleCmd(100110, bundles[3]);
        orgx += getLength(text);

        // 前携相关资料到
        text = "前携相关资料到";
        bundles[3] = getTextOutBundle(text, "GBK",
                getnOrgx(orgx), nScaleTimesWidth, nScaleTimesHeight,
                nFontSize, nFontStyle1);
        DrawerService.workThread.handleCmd(100110, bundles[3]);
        orgx += getLength(text);

        // 执法局名称
        text = "示例县城市管理行政执法局";
        bundles[3] = getTextOutBundle(text, "GBK",
                getnOrgx(orgx), nScaleTimesWidth, nScaleTimesHeight,
                nFontSize, 256);
        DrawerService.workThread.handleCmd(100110, bundles[3]);
        orgx += getLength(text);

        // （地址:
        text = "（地址:";
        bundles[3] = getTextOutBundle(text, "GBK",
                getnOrgx(orgx), nScaleTimesWidth, nScaleTimesHeight,
                nFontSize, nFontStyle1);
        DrawerService.workThread.handleCmd(100110, bundles[3]);
        orgx += getLength(text);

        // 地址
        text = "示例县示例镇示例路1号";
        bundles[3] = getTextOutBundle(text, "GBK",
                getnOrgx(orgx), nScaleTimesWidth, nScaleTimesHeight,
                nFontSize, 256);
        DrawerService.workThread.handleCmd(100110, bundles[3]);
        orgx += getLength(text);

        text = ",电话:";
        bundles[3] = getTextOutBundle(text, "GBK",
                getnOrgx(orgx), nScaleTimesWidth, nScaleTimesHeight,
                nFontSize, nFontStyle1);
        DrawerService.workThread.handleCmd(100110, bundles[3]);
        orgx += getLength(text);

        // Same phone rule as printZLZG but without a newline, because the sentence continues after
        // it.
        if (MyApplication.getInstance().getUserBean().HomeTel.length() > 0)
            text = MyApplication.getInstance().getUserBean().HomeTel + "/"
                    + MyApplication.getInstance().getUserBean().MobileNo;
        else
            text = "0000-1234567";

        bundles[3] = getTextOutBundle(text, "GBK",
                getnOrgx(orgx), nScaleTimesWidth, nScaleTimesHeight,
                nFontSize, 256);
        DrawerService.workThread.handleCmd(100110, bundles[3]);
        orgx += getLength(text);

        // orgx is advanced even past this newline-terminated piece, and the table header below is
        // placed at blankStart, not at orgx.
        text = "）接受调查处理。\n";
        bundles[3] = getTextOutBundle(text, "GBK",
                getnOrgx(orgx), nScaleTimesWidth, nScaleTimesHeight,
                nFontSize, nFontStyle1);
        DrawerService.workThread.handleCmd(100110, bundles[3]);
        orgx += getLength(text);

        // 填表头
        text = "编号       名称       规格  型号  数量    备注\n";
        // Header labels are spaced by hand; the rows below use columns 0, 3, 11, 14, 17 and 19,
        // which are x 0, 72, 264, 336, 408 and 456.
        bundles[3] = getTextOutBundle(text, "GBK", getnOrgx(blankStart),
                nScaleTimesWidth, nScaleTimesHeight, nFontSize,
                nFontStyle1);
        DrawerService.workThread.handleCmd(100110, bundles[3]);

        // 再填列表
        List<LawGoodsInfo> goods = simpleLawFeedbackInfo.goods;
        // One row per item, numbered from 1. All columns are below 22, so getnOrgx never inserts a
        // line feed inside a row. Only wpms ends with a newline, so the other cells share one
        // line.
        for (int j = 0; j < goods.size(); j++) {
            // getnOrgx(0) returns 0; the row number is the first cell.
            bundles[3] = getTextOutBundle((j + 1) + "", "GBK",
                    getnOrgx(blankStart + 0), nScaleTimesWidth,
                    nScaleTimesHeight, nFontSize, nFontStyle1);
            DrawerService.workThread.handleCmd(100110,
                    bundles[3]);
            // wpmc starts at column 3; a name wider than eight columns would run into the next
            // cell, since nothing truncates it.
            bundles[3] = getTextOutBundle(goods.get(j).wpmc, "GBK",
                    getnOrgx(blankStart + 3), nScaleTimesWidth,
                    nScaleTimesHeight, nFontSize, nFontStyle1);
            DrawerService.workThread.handleCmd(100110,
                    bundles[3]);
            bundles[3] = getTextOutBundle(goods.get(j).gg, "GBK",
                    getnOrgx(blankStart + 11), nScaleTimesWidth,
                    nScaleTimesHeight, nFontSize, nFontStyle1);
            DrawerService.workThread.handleCmd(100110,
                    bundles[3]);
            bundles[3] = getTextOutBundle(goods.get(j).xh, "GBK",
                    getnOrgx(blankStart + 14), nScaleTimesWidth,
                    nScaleTimesHeight, nFontSize, nFontStyle1);
            DrawerService.workThread.handleCmd(100110,
                    bundles[3]);
            bundles[3] = getTextOutBundle(goods.get(j).sl, "GBK",
                    getnOrgx(blankStart + 17), nScaleTimesWidth,
                    nScaleTimesHeight, nFontSize, nFontStyle1);
            DrawerService.workThread.handleCmd(100110,
                    bundles[3]);
            bundles[3] = getTextOutBundle(goods.get(j).wpms + "\n",
                    "GBK", getnOrgx(blankStart + 19), nScaleTimesWidth,
                    nScaleTimesHeight, nFontSize, nFontStyle1);
            DrawerService.workThread.handleCmd(100110,
                    bundles[3]);
        }

        // 对齐方式
        bundles[1] = getAlignBundle(0);
        // Alignment 0 is sent again before the storage line, although nothing since the header has
        // changed it.
        DrawerService.workThread.handleCmd(100112, bundles[1]);

        bundles[3] = getTextOutBundle("保存地点：示例县城市管理行政执法局仓库\n",
                "GBK", getnOrgx(blankStart), nScaleTimesWidth,
                nScaleTimesHeight, nFontSize, nFontStyle1);
        DrawerService.workThread.handleCmd(100110, bundles[3]);

        // Only the first copy prints the keeper, witness, party, officer and approver rows. The
        // date line under each pair uses the current date twice.
        if (person) {
            bundles[3] = getTextOutBundle("保管人：         " + "见证人：\n", "GBK",
                    getnOrgx(blankStart), nScaleTimesWidth,
                    nScaleTimesHeight, nFontSize, nFontStyle1);
            DrawerService.workThread.handleCmd(100110, bundles[3]);

            bundles[3] = getTextOutBundle("        "
                            + caseInfo.getNowDate()
                            + "        " + caseInfo.getNowDate() + "\n",
                    "GBK", getnOrgx(blankStart), nScaleTimesWidth,
                    nScaleTimesHeight, nFontSize, nFontStyle1);
            DrawerService.workThread.handleCmd(100110, bundles[3]);

            bundles[3] = getTextOutBundle("当事人：          " + "执法人员：\n", "GBK",
                    getnOrgx(blankStart), nScaleTimesWidth,
                    nScaleTimesHeight, nFontSize, nFontStyle1);
            DrawerService.workThread.handleCmd(100110, bundles[3]);

            bundles[3] = getTextOutBundle("        "
                            + caseInfo.getNowDate()
                            + "        " + caseInfo.getNowDate() + "\n",
                    "GBK", getnOrgx(blankStart), nScaleTimesWidth,
                    nScaleTimesHeight, nFontSize, nFontStyle1);
            DrawerService.workThread.handleCmd(100110, bundles[3]);

            // The approver label is followed by a blank placed at column 8 (x 192) and sent with
            // style 256.
            bundles[3] = getTextOutBundle("批准人（签字）：",
                    "GBK", getnOrgx(blankStart), nScaleTimesWidth,
                    nScaleTimesHeight, nFontSize, nFontStyle1);
            DrawerService.workThread.handleCmd(100110, bundles[3]);

            bundles[3] = getTextOutBundle("               \n",
                    "GBK", getnOrgx(blankStart + 8),
                    nScaleTimesWidth, nScaleTimesHeight, nFontSize,
                    256);
            DrawerService.workThread.handleCmd(100110, bundles[3]);
        }

        // Right alignment for the agency name and date. In this method it follows the signature
        // block, whereas printZLZG prints it before.
        bundles[1] = getAlignBundle(2);
        DrawerService.workThread.handleCmd(100112, bundles[1]);

        bundles[3] = getTextOutBundle("示例县城市管理行政执法局"
                        + " \n",
                "GBK", getnOrgx(0), nScaleTimesWidth,
                nScaleTimesHeight, nFontSize, nFontStyle1);
        DrawerService.workThread.handleCmd(100110, bundles[3]);
        bundles[3] = getTextOutBundle((caseInfo.getNowDate() + "\n\n"),
                "GBK", getnOrgx(0), nScaleTimesWidth,
                nScaleTimesHeight, nFontSize, nFontStyle1);
        DrawerService.workThread.handleCmd(100110, bundles[3]);

        // Ends left aligned, so a following job or the second copy starts from alignment 0.
        bundles[1] = getAlignBundle(0);
        DrawerService.workThread.handleCmd(100112, bundles[1]);
    }

    /**
     * 打印当场处罚
     *
     * @param person   表示打印执法人或当事人(true:执法人|false:当事人)
     * @param caseInfo 案件信息
     */
    private void printDCCF(Boolean person, SimpleLawCaseInfo caseInfo)
    {
        // Same header layout as the other notices, with the on-the-spot penalty title.
        Bundle[] bundles = getBundles(
                15,
                255,
                1,
                nRightSpace,
                nLineHeight,
                "示例县城市管理行政执法局\n" + "当场处罚决定书\n",
                "GBK", nScaleTimesWidth,
                nScaleTimesHeight, nFontSize, 8, new byte[]{28, 38});

        print(bundles[0], bundles[1], bundles[2], bundles[4], bundles[5],
                bundles[3]);

        // The serial number uses zglsh, the same field printZLZG uses, with a different prefix.
        bundles[3] = getTextOutBundle("南城管当罚字" + caseInfo.zglsh
                        + "\n",
                "GBK", 0, nScaleTimesWidth, nScaleTimesHeight,
                nFontSize, nFontStyle1);
        DrawerService.workThread.handleCmd(100110, bundles[3]);

        // 对齐方式
        bundles[1] = getAlignBundle(0);
        DrawerService.workThread.handleCmd(100112, bundles[1]);

        // orgx is reset here, before the party line, not in the header.
        orgx = 0;
        String text = "当事人：";
        bundles[3] = getTextOutBundle(text, "GBK", 0, nScaleTimesWidth, nScaleTimesHeight,
                nFontSize, nFontStyle1);
        DrawerService.workThread.handleCmd(100110, bundles[3]);
        // "当事人：" is four full-width characters, so orgx becomes 4 and the name goes at x 96.
        orgx += getLength(text);

        String partyName = caseInfo.getUserName() + "\n";
        bundles[3] = getTextOutBundle(partyName, "GBK",
                getnOrgx(orgx), nScaleTimesWidth, nScaleTimesHeight,
                nFontSize, 256);
        DrawerService.workThread.handleCmd(100110, bundles[3]);

        orgx = 0;
        // equalsIgnoreCase on a Chinese literal acts as a plain equality test. When ajxz is "单位",
        // three extra label/value lines follow the party line.
        if (caseInfo.ajxz.equalsIgnoreCase("单位")) {
            text = "统一社会信用代码：";
            bundles[3] = getTextOutBundle(text, "GBK", 0,
                    nScaleTimesWidth, nScaleTimesHeight, nFontSize,
                    nFontStyle1);
            DrawerService.workThread.handleCmd(100110,
                    bundles[3]);
            // The nine-character label puts the credit code at column 9, x 216.
            orgx += getLength(text);

            String creditCode = caseInfo.dbrsfzh + "\n";
            bundles[3] = getTextOutBundle(creditCode, "GBK",
                    getnOrgx(orgx), nScaleTimesWidth, nScaleTimesHeight,
                    nFontSize, 256);
            DrawerService.workThread.handleCmd(100110, bundles[3]);

            orgx = 0;
            text = "所在地：";
            bundles[3] = getTextOutBundle(text, "GBK", 0, nScaleTimesWidth, nScaleTimesHeight,
                    nFontSize, nFontStyle1);
            DrawerService.workThread.handleCmd(100110, bundles[3]);
            // The four-character label puts the unit address at x 96.
            orgx += getLength(text);

            String unitAddress = caseInfo.dwdz + "\n";
            bundles[3] = getTextOutBundle(unitAddress, "GBK",
                    getnOrgx(orgx), nScaleTimesWidth, nScaleTimesHeight,
                    nFontSize, 256);
            DrawerService.workThread.handleCmd(100110, bundles[3]);

            orgx = 0;
            text = "法定代表人：";
            bundles[3] = getTextOutBundle(text, "GBK", 0, nScaleTimesWidth, nScaleTimesHeight,
                    nFontSize, nFontStyle1);
            DrawerService.workThread.handleCmd(100110, bundles[3]);
            // The six-character label puts the representative's name at x 144.
            orgx += getLength(text);

            String representative = caseInfo.dbrxm + "\n";
            bundles[3] = getTextOutBundle(representative, "GBK",
                    getnOrgx(orgx), nScaleTimesWidth, nScaleTimesHeight,
                    nFontSize, 256);
            DrawerService.workThread.handleCmd(100110, bundles[3]);
        }

        // Reset again because each unit line ended with a newline and was not measured.
        orgx = 0;
        text = "经查，你（单位）于";
        bundles[3] = getTextOutBundle(text, "GBK", orgx, nScaleTimesWidth, nScaleTimesHeight,
                nFontSize, nFontStyle1);
        DrawerService.workThread.handleCmd(100110, bundles[3]);
        orgx += getLength(text);


        String happenDate = caseInfo.getHappenDate();
        bundles[3] = getTextOutBundle(happenDate, "GBK", getnOrgx(orgx),
                nScaleTimesWidth, nScaleTimesHeight, nFontSize, 256);
        DrawerService.workThread.handleCmd(100110, bundles[3]);
        orgx += getLength(happenDate);

        String inText = "在";
        bundles[3] = getTextOutBundle(inText, "GBK", getnOrgx(orgx),
                nScaleTimesWidth, nScaleTimesHeight, nFontSize,
                nFontStyle1);
        DrawerService.workThread.handleCmd(100110, bundles[3]);
        orgx += getLength(inText);

        String addS = caseInfo.ajfsdz;
        bundles[3] = getTextOutBundle(addS, "GBK", getnOrgx(orgx),
                nScaleTimesWidth, nScaleTimesHeight, nFontSize,
                256);
        DrawerService.workThread.handleCmd(100110, bundles[3]);
        orgx += getLength(addS);

        // 进行
        String dongText = "进行";
        bundles[3] = getTextOutBundle(dongText, "GBK", getnOrgx(orgx),
                nScaleTimesWidth, nScaleTimesHeight, nFontSize,
                nFontStyle1);
        DrawerService.workThread.handleCmd(100110, bundles[3]);
        orgx += getLength(dongText);
        // 案件细类
        String detailTypename = caseInfo.ajxl;
        bundles[3] = getTextOutBundle(detailTypename, "GBK", getnOrgx(orgx),
                nScaleTimesWidth, nScaleTimesHeight, nFontSize,
                256);
        DrawerService.workThread.handleCmd(100110, bundles[3]);
        orgx += getLength(detailTypename);

        // 的行为，已违反
        String effectText = "的行为，已违反";
        bundles[3] = getTextOutBundle(effectText, "GBK", getnOrgx(orgx),
                nScaleTimesWidth, nScaleTimesHeight, nFontSize,
                nFontStyle1);
        DrawerService.workThread.handleCmd(100110, bundles[3]);
        orgx += getLength(effectText);

        String flyj = caseInfo.flyj;
        bundles[3] = getTextOutBundle(flyj, "GBK",
                getnOrgx(orgx), nScaleTimesWidth, nScaleTimesHeight,
                nFontSize, 256);
        DrawerService.workThread.handleCmd(100110, bundles[3]);
        orgx += getLength(flyj);

        // 的规定，依据
        String ruleText = "的规定，依据";
        bundles[3] = getTextOutBundle(ruleText, "GBK", getnOrgx(orgx),
                nScaleTimesWidth, nScaleTimesHeight, nFontSize,
                nFontStyle1);
        DrawerService.workThread.handleCmd(100110, bundles[3]);
        orgx += getLength(ruleText);

        String tiaoText = caseInfo.getZFYJ();

        bundles[3] = getTextOutBundle(tiaoText, "GBK",
                getnOrgx(orgx), nScaleTimesWidth, nScaleTimesHeight,
                nFontSize, 256);
        DrawerService.workThread.handleCmd(100110, bundles[3]);
        orgx += getLength(tiaoText);

        // 的规定，本机关现责令你（单位）
        text = "的规定，本机关现责令你（单位）：";
        bundles[3] = getTextOutBundle(text, "GBK",
                getnOrgx(orgx), nScaleTimesWidth, nScaleTimesHeight,
                nFontSize, nFontStyle1);
        DrawerService.workThread.handleCmd(100110, bundles[3]);
        orgx += getLength(text);

        // zgfa is inserted verbatim here, unlike printZLZG, which replaces it with standard
        // wording when it contains the fixed phrase.
        text = caseInfo.zgfa;
        bundles[3] = getTextOutBundle(text, "GBK",
                getnOrgx(orgx), nScaleTimesWidth, nScaleTimesHeight,
                nFontSize, 256);
        DrawerService.workThread.handleCmd(100110, bundles[3]);
        orgx += getLength(text);

        // ，并决定给予罚款
        text = "，并决定给予罚款";
        bundles[3] = getTextOutBundle(text, "GBK",
                getnOrgx(orgx), nScaleTimesWidth, nScaleTimesHeight,
                nFontSize, nFontStyle1);
        DrawerService.workThread.handleCmd(100110, bundles[3]);
        orgx += getLength(text);

        // The fine is turned into a string with String.valueOf, so 50f becomes "50.0" before
        // MoneyUtil.toChinese converts it; the result is measured like any piece.
        String chuText = MoneyUtil.toChinese(String.valueOf(caseInfo.cfje));
        bundles[3] = getTextOutBundle(chuText, "GBK",
                getnOrgx(orgx), nScaleTimesWidth, nScaleTimesHeight,
                nFontSize, 256);
        DrawerService.workThread.handleCmd(100110, bundles[3]);
        orgx += getLength(chuText);

        // 行政处罚
        text = "行政处罚。\n" + "履行方式：\n";
        // The newline here ends the decision sentence, and the payment method heading prints on
        // its own line.
        bundles[3] = getTextOutBundle(text, "GBK", getnOrgx(orgx),
                nScaleTimesWidth, nScaleTimesHeight, nFontSize,
                nFontStyle1);
        DrawerService.workThread.handleCmd(100110, bundles[3]);

        // The payment lines below use getnOrgx(orgx) with orgx 0, so they all start at x 0.
        orgx = 0;
        // ajczjg is null-checked first; null or any other value selects the bank transfer wording.
        if (caseInfo.ajczjg != null && caseInfo.ajczjg.equals("当场收缴")) {
            text = "  √当场收缴 " + "\n\n";
            bundles[3] = getTextOutBundle(text, "GBK",
                    getnOrgx(orgx), nScaleTimesWidth,
                    nScaleTimesHeight, nFontSize, 256);
            DrawerService.workThread.handleCmd(100110,
                    bundles[3]);
        } else {
            text = "  √收到本决定书之日起15日内缴至建设银行示例县支行（账号：00000000000000000000 户名：示例县政府非税收入征收管理局）"
                    + "\n\n";
            bundles[3] = getTextOutBundle(text, "GBK",
                    getnOrgx(orgx), nScaleTimesWidth,
                    nScaleTimesHeight, nFontSize, 256);
            DrawerService.workThread.handleCmd(100110,
                    bundles[3]);
        }

        // Fixed notices are sent with nFontStyle1 at x 0 and rely on the printer to wrap long
        // lines.
        text = "到期未缴纳罚款，本机关将依据《行政处罚法》第五十一条第（一）项的规定，每日按罚款数额的3%加处罚款。\n";

        bundles[3] = getTextOutBundle(text, "GBK",
                getnOrgx(orgx), nScaleTimesWidth, nScaleTimesHeight,
                nFontSize, nFontStyle1);
        DrawerService.workThread.handleCmd(100110, bundles[3]);

        text = "如不服本决定，可自收到本决定书之日起六十日内向示例市城市管理行政执法局申请行政复议，也可在收到本决定书之日起六个月内直接向示例县人民法院提起行政诉讼。逾期不履行本处罚决定的，依据《行政处罚法》第五十一条第（三）项的规定，本机关将依法申请人民法院强制执行。行政复议和行政诉讼期间，行政处罚决定不停止执行。\n";

        bundles[3] = getTextOutBundle(text, "GBK",
                getnOrgx(orgx), nScaleTimesWidth, nScaleTimesHeight,
                nFontSize, nFontStyle1);
        DrawerService.workThread.handleCmd(100110, bundles[3]);


        // Only the first copy prints the officer signature line.
        if (person) {
            text = "执法人签名:" + caseInfo.zfrxm + "     日期:";

            bundles[3] = getTextOutBundle(text, "GBK", getnOrgx(0),
                    nScaleTimesWidth, nScaleTimesHeight, nFontSize,
                    nFontStyle1);
            DrawerService.workThread.handleCmd(100110, bundles[3]);
            // orgx starts at 0 here, so the date goes after this whole line. With a
            // three-character name: "执法人签名:" counts 6, the name 3, "日期:" 3, and the five spaces
            // 5/2 = 2, giving 14 and x 336.
            orgx += getLength(text);

            text = caseInfo.getNowDate() + "\n";
            bundles[3] = getTextOutBundle(text, "GBK",
                    getnOrgx(orgx), nScaleTimesWidth,
                    nScaleTimesHeight, nFontSize, 256);
            DrawerService.workThread.handleCmd(100110,
                    bundles[3]);
        }

        // The agency name and date are right aligned for both copies.
        bundles[1] = getAlignBundle(2);
        DrawerService.workThread.handleCmd(100112, bundles[1]);

        bundles[3] = getTextOutBundle("示例县城市管理行政执法局"
                        + " \n",
                "GBK", getnOrgx(0), nScaleTimesWidth,
                nScaleTimesHeight, nFontSize, nFontStyle1);
        DrawerService.workThread.handleCmd(100110, bundles[3]);
        bundles[3] = getTextOutBundle((caseInfo.getNowDate() + "\n\n"),
                "GBK", getnOrgx(0), nScaleTimesWidth,
                nScaleTimesHeight, nFontSize, nFontStyle1);
        DrawerService.workThread.handleCmd(100110, bundles[3]);


        // Left alignment is restored before the party signature rows and for whatever prints next.
        bundles[1] = getAlignBundle(0);
        DrawerService.workThread.handleCmd(100112, bundles[1]);
        // The party signature and date rows also print only on the first copy; orgx is reset
        // before each row.
        if (person) {
            orgx = 0;
            text = "当事人签字（或盖章）:\n";
            bundles[3] = getTextOutBundle(text, "GBK",
                    getnOrgx(orgx), nScaleTimesWidth,
                    nScaleTimesHeight, nFontSize, nFontStyle1);
            DrawerService.workThread.handleCmd(100110,
                    bundles[3]);
            orgx = 0;
            text = "日期：";
            bundles[3] = getTextOutBundle(text, "GBK",
                    getnOrgx(orgx), nScaleTimesWidth,
                    nScaleTimesHeight, nFontSize, nFontStyle1);
            DrawerService.workThread.handleCmd(100110,
                    bundles[3]);
            orgx += getLength(text);
            text = caseInfo.getNowDate() + "\n\n";
            bundles[3] = getTextOutBundle(text, "GBK",
                    getnOrgx(orgx), nScaleTimesWidth,
                    nScaleTimesHeight, nFontSize, 256);
            DrawerService.workThread.handleCmd(100110,
                    bundles[3]);
        }
    }

    /**
     * Handles the two requests started from this screen; other request codes are ignored.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        switch (requestCode)
        {
            case REQUEST_CONNECT_DEVICE:
                if (resultCode == Activity.RESULT_OK)
                {
                    // data is read only on RESULT_OK, so a cancelled device list with null data
                    // does not reach this line.
                    String address = data.getExtras().getString(
                            DeviceListActivity.EXTRA_DEVICE_ADDRESS);
                    // The connection outcome arrives later as a handler message, which toasts the
                    // result and enables the buttons on success.
                    DrawerService.workThread.connectBt(address);
                }
                break;
            case REQUEST_ENABLE_BT:
                if (resultCode == Activity.RESULT_OK)
                {
                    Toast.makeText(this, "蓝牙打开成功", Toast.LENGTH_LONG).show();
                }
                else
                {
                    // Declining Bluetooth closes the screen, since nothing can print without it.
                    finish();
                }
                break;
            default:
                break;
        }
    }

    private void handleIntent(Intent intent)
    {
        String action = intent.getAction();
        String type = intent.getType();

        if (Intent.ACTION_SEND.equals(action) && type != null)
        {
            if ("text/plain".equals(type))
            {
                handleSendText(intent); // Handle text being sent
            }
            else if (type.startsWith("image/"))
            {
                handleSendImage(intent); // Handle single image being sent
            }
        }
    }

    /**
     * Prints the bytes of a shared file. The stream URI's path is opened as a local file path.
     */
    private void handleSendText(Intent intent)
    {
        Uri fileUri = intent.getParcelableExtra(Intent.EXTRA_STREAM);
        if (fileUri != null)
        {
            try
            {
                // When connected, the fixed escape sequence is sent first with offset 0 and its
                // full length, ahead of the file data.
                if (DrawerService.workThread.isConnected())
                {
                    byte esc[] = new byte[]{0x1b, 0x40, 0x1c, 0x26, 0x1b,
                            0x39, 1};
                    // 清空缓存区
                    Bundle data = new Bundle();
                    data.putByteArray("bytespara1", esc);
                    data.putInt("intpara1", 0);
                    data.putInt("intpara2", esc.length);

                    DrawerService.workThread.handleCmd(
                            100304, data);
                }

                if (DrawerService.workThread.isConnected())
                {

                    // The whole file is read into one buffer sized by available() and sent as a
                    // single raw write.
                    FileInputStream fis = new FileInputStream(
                            fileUri.getPath());
                    byte buffer[] = new byte[fis.available()];
                    fis.read(buffer);

                    Bundle data = new Bundle();
                    data.putByteArray("bytespara1", buffer);
                    data.putInt("intpara1", 0);
                    data.putInt("intpara2", buffer.length);

                    DrawerService.workThread.handleCmd(
                            100304, data);

                    fis.close();
                }
                else
                {
                    Toast.makeText(this, "请先连接打印机", Toast.LENGTH_SHORT).show();
                }

                // finish runs whether or not the printer was connected. It is inside the try, so
                // an exception leaves the screen open after the stack trace.
                this.finish();
            }
            catch (FileNotFoundException e)
            {
                e.printStackTrace();
            }
            catch (UnsupportedEncodingException e)
            {
                e.printStackTrace();
            }
            catch (IOException e)
            {
                e.printStackTrace();
            }
        }

    }

    /**
     * Prints a shared image. If the path cannot be decoded into a bitmap, nothing is sent, but the
     * screen still finishes.
     */
    private void handleSendImage(Intent intent)
    {
        Uri fileUri = intent.getParcelableExtra(Intent.EXTRA_STREAM);
        if (fileUri != null)
        {
            // The content URI is resolved to a file path through the MediaStore DATA column before
            // decoding.
            String filePathname = getRealPathFromURI(fileUri);
            Bitmap bitmap = BitmapFactory.decodeFile(filePathname);
            if (bitmap != null)
            {
                if (DrawerService.workThread.isConnected())
                {
                    Bundle data = new Bundle();
                    data.putParcelable("object1", bitmap);
                    // Same bitmap command as printSign; the two callers pass different intpara1
                    // values, 384 here and 200 there.
                    data.putInt("intpara1", 384);
                    data.putInt("intpara2", 0);
                    DrawerService.workThread.handleCmd(100108, data);

                }
                else
                {
                    Toast.makeText(this, "请先连接打印机", Toast.LENGTH_SHORT).show();
                }
            }
            finish();
        }
    }

    /**
     * Queries the URI for the MediaStore DATA column and returns the first row's value.
     */
    private String getRealPathFromURI(Uri contentUri)
    {
        String[] proj = {MediaStore.Images.Media.DATA};
        CursorLoader loader = new CursorLoader(this, contentUri, proj, null,
                null, null);
        // loadInBackground runs the query on the calling thread; no loader manager is involved.
        Cursor cursor = loader.loadInBackground();
        int columnIndex = cursor
                .getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
        cursor.moveToFirst();
        return cursor.getString(columnIndex);
    }

    /**
     * Builds the six header bundles in the layout print expects: 0 code page and columns, 1
     * alignment, 2 right margin, 3 line height, 4 title text at x 0 with scale, size and style,
     * and 5 raw bytes. data must be non-null because its length is read.
     */
    private Bundle[] getBundles(int CPCode, int columnNum, int align,
                                int format, int lineheight, String text, String language,
                                int hor, int ver, int fontSize, int fontStyle, byte[] data)
    {
        // Every slot gets its own empty Bundle first, so each put below has a target.
        Bundle[] bundles = new Bundle[6];
        for (int i = 0; i < bundles.length; i++)
        {
            bundles[i] = new Bundle();
        }
        bundles[0].putInt("intpara1", CPCode);
        bundles[0].putInt("intpara2", columnNum);
        bundles[1].putInt("intpara1", align);
        bundles[2].putInt("intpara1", format);
        bundles[3].putInt("intpara1", lineheight);
        bundles[4].putString("strpara1", text);
        bundles[4].putString("strpara2", language);
        // The title goes out at x 0; its placement comes from the alignment in bundles[1].
        bundles[4].putInt("intpara1", 0);
        bundles[4].putInt("intpara2", hor);
        bundles[4].putInt("intpara3", ver);
        bundles[4].putInt("intpara4", fontSize);
        bundles[4].putInt("intpara5", fontStyle);
        // Raw bytes are sent from offset 0 for their full length, the same layout getWriteBundle
        // builds.
        bundles[5].putByteArray("bytespara1", data);
        bundles[5].putInt("intpara1", 0);
        bundles[5].putInt("intpara2", data.length);

        return bundles;
    }

    /**
     * Same layout as getBundles slot 0.
     */
    private Bundle getCPBundle(int CPCode, int columnNum)
    {
        Bundle bundle = new Bundle();
        bundle.putInt("intpara1", CPCode);
        bundle.putInt("intpara2", columnNum);
        return bundle;
    }

    /**
     * Alignment values used by the print methods: 1 for titles, 0 for the body, 2 for the agency
     * and date footer.
     */
    private Bundle getAlignBundle(int align)
    {
        Bundle bundle = new Bundle();
        bundle.putInt("intpara1", align);
        return bundle;
    }

    /**
     * Same single-int layout as getBundles slot 2.
     */
    private Bundle getRightSpaceBundle(int format)
    {
        Bundle bundle = new Bundle();
        bundle.putInt("intpara1", format);
        return bundle;
    }

    /**
     * Same single-int layout as getBundles slot 3.
     */
    private Bundle getLineHeightBundle(int lineheight)
    {
        Bundle bundle = new Bundle();
        bundle.putInt("intpara1", lineheight);
        return bundle;
    }

    /**
     * Text command layout shared with getBundles slot 4: text, charset name ("GBK" at every call
     * here), x in dots, horizontal and vertical scale, font size and style.
     */
    private Bundle getTextOutBundle(String text, String language, int x,
                                    int hor, int ver, int fontSize, int fontStyle)
    {
        Bundle bundle = new Bundle();
        bundle.putString("strpara1", text);
        bundle.putString("strpara2", language);
        bundle.putInt("intpara1", x);
        bundle.putInt("intpara2", hor);
        bundle.putInt("intpara3", ver);
        bundle.putInt("intpara4", fontSize);
        bundle.putInt("intpara5", fontStyle);
        return bundle;
    }

    /**
     * Same layout as getBundles slot 5: the bytes with offset 0 and their full length.
     */
    private Bundle getWriteBundle(byte[] data)
    {
        Bundle bundle = new Bundle();
        bundle.putByteArray("bytespara1", data);
        bundle.putInt("intpara1", 0);
        bundle.putInt("intpara2", data.length);
        return bundle;
    }

    // 依次发送：字符集、对齐、右边距、文本、原始数据、行高
    private void print(Bundle bundleA, Bundle bundleB, Bundle bundleC,
                       Bundle bundleD, Bundle bundleE, Bundle bundleF)
    {
        // Each command goes to workThread in the order listed in the comment above, so the
        // caller's argument order decides the order on the printer.
        DrawerService.workThread.handleCmd(100118, bundleA);
        DrawerService.workThread.handleCmd(100112, bundleB);
        DrawerService.workThread.handleCmd(100116, bundleC);
        DrawerService.workThread.handleCmd(100110, bundleD);
        DrawerService.workThread.handleCmd(100100, bundleE);
        DrawerService.workThread.handleCmd(100114, bundleF);
    }

    /**
     * Sends the line feed command with no parameters; getnOrgx calls it when a piece would start
     * too close to the end of a line.
     */
    private void printLineFeed()
    {
        DrawerService.workThread.handleCmd(100400, null);
    }

    // 将字符位置换算为打印横坐标，接近行尾时换行
    private int getnOrgx(int column)
    {
        // Zero and negative columns return x 0 without a line feed, which is why the first piece
        // of each row can be placed with getnOrgx(0).
        if (column > 0)
        {

            // The column is folded into a 24-column line, and each column is 24 dots wide. For
            // example, column 11 gives x 264, and column 25 folds to 1 and gives x 24.
            int lineColumn = (column % 24);
            // A column at a line boundary (24, 48, …) or in the last two slots (22, 23) feeds a
            // line and restarts at x 0. For example, orgx 22 sends a line feed and returns 0.
            if (lineColumn == 0 || lineColumn >= 22)
            {
                printLineFeed();
                // Resetting orgx means the caller's following orgx += length starts counting from
                // the new line.
                orgx = 0;
                lineColumn = 0;
            }

            return lineColumn * 24;

        }
        return 0;
    }

    /**
     * Measures a string in print columns: each ASCII letter, digit or space counts half, and every
     * other character counts one, newlines included. The halves are summed and then floored.
     */
    private Integer getLength(String text)
    {
        // Null and empty strings measure 0, so a missing case field adds no width and no position
        // change.
        if (null == text || text.equals(""))
            return 0;

        int nLength = 0, nEngWordCount = 0, nEngBinCount = 0;
        Character tmpChar;
        Double nResult = 0.0;
        // 数字、空格、字母，一个长度为0.5
        // 中文及其他字符为1
        for (int i = 0; i < text.length(); i++)
        {
            tmpChar = text.charAt(i);
            // Letters are counted separately from digits and spaces, but both counts are added
            // together before halving, so they weigh the same.
            if ((tmpChar >= 'A' && tmpChar <= 'Z')
                    || (tmpChar >= 'a' && tmpChar <= 'z'))
            {
                nEngWordCount++;
            }
            else if (tmpChar >= '0' && tmpChar <= '9')
            {
                nEngBinCount++;
            }
            else if (tmpChar == ' ')
            {
                nEngBinCount++;
            }
            else if (isChinese(tmpChar))
            {
                // Characters in the CJK blocks and all other characters each add one full column.
                nLength++;
            }
            else
            {
                nLength++;
            }
        }

        nResult = Math.ceil((nEngWordCount + nEngBinCount) / 2d);
        // Integer division floors the half-width total: "12AB" gives 2, "123" gives 1, and "12AB在"
        // gives 3.
        nLength += (nEngWordCount + nEngBinCount) / 2;
        return nLength;
    }

    /**
     * Tests whether a character falls in one of seven Unicode blocks: CJK ideographs (including
     * compatibility, Extension A and Extension B), CJK symbols and punctuation, half- and
     * full-width forms, and general punctuation.
     */
    private boolean isChinese(char c)
    {
        if (Character.UnicodeBlock.of(c) == Character.UnicodeBlock.CJK_UNIFIED_IDEOGRAPHS
                || Character.UnicodeBlock.of(c) == Character.UnicodeBlock.CJK_COMPATIBILITY_IDEOGRAPHS
                || Character.UnicodeBlock.of(c) == Character.UnicodeBlock.CJK_UNIFIED_IDEOGRAPHS_EXTENSION_A
                || Character.UnicodeBlock.of(c) == Character.UnicodeBlock.CJK_UNIFIED_IDEOGRAPHS_EXTENSION_B
                || Character.UnicodeBlock.of(c) == Character.UnicodeBlock.CJK_SYMBOLS_AND_PUNCTUATION
                || Character.UnicodeBlock.of(c) == Character.UnicodeBlock.HALFWIDTH_AND_FULLWIDTH_FORMS
                || Character.UnicodeBlock.of(c) == Character.UnicodeBlock.GENERAL_PUNCTUATION)
        {
            return true;
        }
        return false;
    }
}
