/*
 * Shows a document bundled under the assets doc folder. The name passed through startActivity is
 * copied once into a local Doc directory. It is then shown in an embedded TbsReaderView when the
 * reader core needs no download, or else behind tappable text that opens it in another app.
 * setDefaultContentView leads into openFile, which picks displayByTBS or displayByOuterApp and
 * switches views through setTvOpenFileVisible, while onDestroy stops the reader view.
 */
package com.ixderex.common.widget;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.MimeTypeMap;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.tencent.smtt.sdk.TbsDownloader;
import com.tencent.smtt.sdk.TbsReaderView;
import com.ixderex.BaseActivity;
import com.ixderex.MyApplication;
import com.ixderex.R;
import com.ixderex.common.util.Battle360Util;
import com.ixderex.common.util.FileUtil;
import com.ixderex.module.customform.common.OnNoDoubleClickListener;

import java.io.File;

/**
 * 描述: 显示assets目录中的文档文件
 */
public class DocumentPreviewActivity extends BaseActivity implements TbsReaderView.ReaderCallback{

    private static final String TAG = "DocumentPreviewActivity";

    private FrameLayout flReaderViewContainer;
    private TbsReaderView tbsReaderView;    //腾讯浏览控件
    private TextView tvOpenFile;

    /**
     * @param name assets目录下文件名称(带扩展名)
     */
    public static void startActivity(Context context, String name){
        Intent intent = new Intent(context, DocumentPreviewActivity.class);
        // The extra key "name" must match the key read back in setDefaultContentView.
        intent.putExtra("name", name);
        context.startActivity(intent);
    }

    @Override
    protected void setDefaultContentView() {
        setContentView(R.layout.activity_document_preview);
        addBackBtnListener(getBaseLeftImageView());

        flReaderViewContainer = (FrameLayout) findViewById(R.id.fl_container);
        // The activity itself is the ReaderCallback, so reader events reach onCallBackAction,
        // which ignores them.
        tbsReaderView = new TbsReaderView(this, this);
        flReaderViewContainer.addView(tbsReaderView, new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        tvOpenFile = (TextView) findViewById(R.id.tv_open_file);

        //进行文件检测
        String assetsFileStorageDirPath = Battle360Util.getFixedPath("Doc", false);
        // The directory is created before the name check, so it exists even when no name was
        // passed.
        File storageDir = new File(assetsFileStorageDirPath);
        if (!storageDir.exists()) {
            storageDir.mkdirs();
        }
        String name = getIntent().getStringExtra("name");
        if (TextUtils.isEmpty(name)) {
            return;
        }
        String targetFilePath = assetsFileStorageDirPath + "/" + name;
        File targetFile = new File(targetFilePath);

        // Copying happens only when the file is absent, so an existing copy is reused even if the
        // asset later differs.
        if (!targetFile.exists()) {
            FileUtil.copyAssetToSD("doc" + "/" + name, targetFilePath);
        }
        // Re-checked after the copy: if copying failed or left an empty file, nothing is opened
        // and the screen stays blank.
        if (targetFile.exists() && targetFile.length() > 0) {
            openFile(targetFile);
        }
    }

    @Override
    public void onCallBackAction(Integer actionType, Object args, Object result) {

    }

    @Override
    protected void onDestroy() {
        // The reader view is told to stop before the activity is torn down.
        if (tbsReaderView != null) {
            tbsReaderView.onStop();
        }
        super.onDestroy();
    }

    /**
     * 打开文件
     */
    private void openFile(final File file) {

        // 检测X5内核，需要时立即开始下载
        boolean needDownload = true;
        // needDownload starts true, so if the check throws, the code falls back to the
        // external-app path rather than the reader.
        try {
            needDownload = TbsDownloader.needDownload(MyApplication.getInstance(), TbsDownloader.DOWNLOAD_OVERSEA_TBS);
            if (needDownload && !TbsDownloader.isDownloading()) {
                // The download is started but not waited for, and the choice below uses only the
                // state at this moment.
                TbsDownloader.startDownload(MyApplication.getInstance());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (needDownload) {
            //当组件未下载完成时： 使用外部应用打开 及  提示

            setTvOpenFileVisible(true, "解析组件下载中 ...\n可点击使用外部应用打开文件", new OnNoDoubleClickListener() {
                @Override
                public void onNoDoubleClick(View v) {
                    //使用外部应用打开
                    displayByOuterApp(file);
                }
            });

        } else {
            setTvOpenFileVisible(false, null, null);
            //当组件已下载完成：使用组件加载文件
            displayByTBS(file);
        }
    }

    /**
     * 设置【显示或关闭】文件打开按钮
     */
    private void setTvOpenFileVisible(boolean visible, String text, View.OnClickListener listener) {
        // Only one of the message text and the reader container is visible at a time.
        if (visible) {
            tvOpenFile.setVisibility(View.VISIBLE);
            flReaderViewContainer.setVisibility(View.GONE);
        } else {
            tvOpenFile.setVisibility(View.GONE);
            flReaderViewContainer.setVisibility(View.VISIBLE);
        }
        tvOpenFile.setText(text);
        // A null listener gives plain black text with clicks removed, and a listener turns the
        // text into a blue underlined link.
        if (listener == null) {
            tvOpenFile.setTextColor(Color.BLACK);
            tvOpenFile.setOnClickListener(null);
        } else {
            tvOpenFile.setTextColor(Color.BLUE);
            tvOpenFile.setPaintFlags(tvOpenFile.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
            tvOpenFile.setOnClickListener(listener);
        }
    }

    /**
     * 使用外部应用打开文件
     */
    private void displayByOuterApp(File targetFile) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        // NEW_TASK lets the viewer start as its own task.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        Uri uri = Uri.fromFile(targetFile);
        intent.setDataAndType(uri, getMimeType(targetFile.getPath()));
        // When no installed app handles the file, a market search is offered in a dialog, and if
        // no market app exists either, a toast asks the user to install one.
        if (intent.resolveActivity(getPackageManager()) != null) {
            startActivity(intent);
        } else {
            final Intent intent2 = new Intent(Intent.ACTION_VIEW).setData(Uri.parse("market://search?q=pname=cn.wps.moffice"));
            if (intent2.resolveActivity(getPackageManager()) != null) {
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setTitle("提示");
                builder.setMessage("您的手机未安装WPS Office，是否进入应用市场下载？");
                builder.setNegativeButton("取消", null);
                builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        startActivity(intent2);
                    }
                });
                builder.create().show();
            } else {
                Toast.makeText(this, "请先安装WPS Office！", Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * 使用腾讯浏览控件 显示文件
     */
    private void displayByTBS(File targetFile) {
        // A null or missing file only logs an error, and nothing is shown.
        if (targetFile == null || !targetFile.exists()) {
            Log.e(TAG, "文件路径无效！");
            return;
        }
        String tbsReaderTemp = Environment.getExternalStorageDirectory() + "/" + "TbsReaderTemp";
        File tbsReaderTempDir = new File(tbsReaderTemp);
        try {
            if (!tbsReaderTempDir.exists()) {
                // A failed mkdir is only logged, and opening still goes ahead with this temp path.
                boolean mkdir = tbsReaderTempDir.mkdir();
                if (!mkdir) {
                    Log.e(TAG,"创建" + tbsReaderTemp + "失败！！！！！");
                }
            }
            Bundle bundle = new Bundle();
            bundle.putString("filePath", targetFile.toString());
            bundle.putString("tempPath", tbsReaderTemp);
            // preOpen receives the file's extension, and openFile runs only when it returns true,
            // otherwise the container stays empty.
            boolean result = tbsReaderView.preOpen(getFileType(targetFile.toString()), false);
            if (result) {
                //成功
                tbsReaderView.openFile(bundle);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Nullable
    private String getMimeType(String filePath) {
        // getFileExtensionFromUrl gives an empty string when there is no extension, and unknown
        // extensions map to null, so the intent may carry no type.
        String extension = MimeTypeMap.getFileExtensionFromUrl(filePath);
        String type = null;
        if (extension != null) {
            type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
        }
        return type;
    }

    /**
     * 获取文件类型(扩展名)
     */
    private String getFileType(String path) {
        if (TextUtils.isEmpty(path)) {
            return "";
        }
        // The text after the last dot is taken, e.g. "/x/guide.v2.docx" gives "docx", and a path
        // with no dot gives an empty string.
        int dotIndex = path.lastIndexOf(".");
        if (dotIndex <= -1) {
            return "";
        } else {
            return path.substring(dotIndex + 1);
        }
    }
}
