/*
 * Shows one notice in full, taking it from the Intent extra "item" that the list fragment supplies
 * when a row is tapped. The layout is inflated into the base activity's container, and the title,
 * author, time and HTML body are filled in. If the notice has attachments, the first one is loaded
 * as an image.
 */
package com.ixderex.module.lq.notice;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.volley.toolbox.NetworkImageView;
import com.ixderex.BaseActivity;
import com.ixderex.MyApplication;
import com.ixderex.R;
import com.ixderex.common.util.NetUtil;
import com.ixderex.config.ServerConnectConfig;

public class NoticeDetailActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Any failure, such as a missing "item" extra, is caught and only printed, so the screen
        // can stay partly filled instead of crashing.
        try {
            super.onCreate(savedInstanceState);

            Intent intent = getIntent();
            NoticeItem item = intent.getParcelableExtra("item");
            // Because a root is passed, inflate attaches the layout to the baseFragment container
            // and returns that container, so the lookups below search inside it.
            View contentView = getLayoutInflater().inflate(R.layout.notice_detail, (ViewGroup) findViewById(R.id.baseFragment));
            ((TextView) contentView.findViewById(R.id.tvTitle)).setText(item.title);
            ((TextView) contentView.findViewById(R.id.tvName)).setText(item.userName);
            ((TextView) contentView.findViewById(R.id.tvTime)).setText(item.createTime);
            ((TextView) contentView.findViewById(R.id.tvText)).setText(Html.fromHtml(item.text));

            // Only files[0] is shown. The file name is URI-encoded, and the token string from
            // NetUtil is appended as the last query part.
            if (item.files != null && item.files.length > 0) {
                String attaName = item.files[0];
                String url = ServerConnectConfig.getInstance().getBaseServerPath() + "/knowledgeFileDownload?fileName="+Uri.encode(attaName)+"&" + NetUtil.getToken();

                ((NetworkImageView) contentView.findViewById(R.id.ivFirst)).setImageUrl(url, MyApplication.getInstance().imageLoader);
            }

            // Sets the base activity's title bar text.
            getBaseTextView().setText("通告详情");
        } catch (Exception e) {
            e.printStackTrace();
        }

    }
}
