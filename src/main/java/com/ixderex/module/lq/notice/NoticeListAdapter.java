/*
 * Binds a list of NoticeItem objects to rows of a layout shared with the case list. Each row shows
 * a thumbnail of the first attachment, a 1-based number, the title, the author, the time and the
 * HTML body, and every view the notice does not use is hidden.
 */
package com.ixderex.module.lq.notice;

import android.net.Uri;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.toolbox.NetworkImageView;
import com.ixderex.BaseActivity;
import com.ixderex.MyApplication;
import com.ixderex.R;
import com.ixderex.common.util.NetUtil;
import com.ixderex.config.ServerConnectConfig;

import java.util.List;

/**
 * The adapter holds the caller's list by reference, so changes made to that list show up after
 * notifyDataSetChanged.
 */
public class NoticeListAdapter extends BaseAdapter {

    protected final BaseActivity activity;
    protected final LayoutInflater inflater;
    private final List<NoticeItem> notices;

    public NoticeListAdapter(BaseActivity activity, List<NoticeItem> notices) {
        this.activity = activity;
        this.notices = notices;
        inflater = LayoutInflater.from(activity);
    }

    @Override
    public int getCount() {
        return notices.size();
    }

    @Override
    public NoticeItem getItem(int position) {
        return notices.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is just the position; NoticeListFragment relies on this and uses the id as an
        // index into its items list.
        return position;
    }

    @Override
    public View getView(int position, View contentView, ViewGroup parent) {
        // Recycled rows keep the state of whichever notice they last showed. That is why every
        // view below is set on each call, including the hidden ones.
        if (contentView == null) {
            contentView = inflater.inflate(R.layout.lq_case_list_item, parent, false);
        }

        try {
            NoticeItem item = getItem(position);

            contentView.findViewById(R.id.ivImage).setVisibility(View.GONE);
            NetworkImageView networkImage = (NetworkImageView) contentView.findViewById(R.id.ivNetImage);
            networkImage.setVisibility(View.VISIBLE);
            networkImage.setDefaultImageResId(R.drawable.no_image);
            networkImage.setErrorImageResId(R.drawable.no_image);
            // The image URL is built the same way as on the detail screen, from the first file
            // name plus the token.
            if (item.files != null && item.files.length > 0) {
                String attaName = item.files[0];
                String url = ServerConnectConfig.getInstance().getBaseServerPath() + "/knowledgeFileDownload?fileName=" + Uri.encode(attaName)+"&" + NetUtil.getToken();
                networkImage.setImageUrl(url, MyApplication.getInstance().imageLoader);
            } else {
                // Clearing the URL cancels any earlier load on a recycled row, so it falls back to
                // the default image instead of showing another notice's picture.
                networkImage.setImageUrl(null, null);
            }

            ((TextView) contentView.findViewById(R.id.tvSN)).setText((position + 1) + ".");
            ((TextView) contentView.findViewById(R.id.tvCaseID)).setText(item.title);
            contentView.findViewById(R.id.tvDelay).setVisibility(View.GONE);

            contentView.findViewById(R.id.ivStatus).setVisibility(View.GONE);
            contentView.findViewById(R.id.tvState).setVisibility(View.GONE);

            ImageView isReadImage = (ImageView) contentView.findViewById(R.id.ivIsRead);
            isReadImage.setImageResource(R.drawable.msg_read);
            isReadImage.setVisibility(View.GONE);

            ((ViewGroup) contentView.findViewById(R.id.tvEventClass).getParent()).setVisibility(View.GONE);
            contentView.findViewById(R.id.ivDiver1).setVisibility(View.GONE);

            // The case layout's fields are reused here: tvLastEnd shows the author, tvRemainTime
            // the creation time and tvDesc the body.
            contentView.findViewById(R.id.tvLastEnd).setVisibility(View.VISIBLE);
            ((TextView) contentView.findViewById(R.id.tvLastEnd)).setText(item.userName);
            ((TextView) contentView.findViewById(R.id.tvRemainTime)).setText(item.createTime);
            ((TextView) contentView.findViewById(R.id.tvDesc)).setText(Html.fromHtml(item.text));

            contentView.findViewById(R.id.ivDiver2).setVisibility(View.INVISIBLE);
            contentView.findViewById(R.id.tvAddress).setVisibility(View.GONE);
            Button btnAction = (Button) contentView.findViewById(R.id.btnLocation);

            contentView.findViewById(R.id.tvDistance).setVisibility(View.GONE);
            btnAction.setVisibility(View.GONE);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return contentView;
    }

}
