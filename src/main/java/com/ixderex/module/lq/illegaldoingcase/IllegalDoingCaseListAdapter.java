package com.ixderex.module.lq.illegaldoingcase;

import android.net.Uri;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.toolbox.NetworkImageView;
import com.ixderex.BaseActivity;
import com.ixderex.MyApplication;
import com.ixderex.R;
import com.ixderex.common.util.NetUtil;
import com.ixderex.config.ServerConnectConfig;
import com.ixderex.module.gis.ShowMapPointCallback;
import com.ixderex.module.lq.illegalmodel.IllegalCaseInfo;

import java.util.List;

/**
 * Adapter for the list of in-progress illegal cases. It holds the caller's list without copying
 * it, so the owner must change that list in place and then call notifyDataSetChanged.
 */
public class IllegalDoingCaseListAdapter extends BaseAdapter {
    protected final BaseActivity activity;
    protected final LayoutInflater inflater;

    private final List<IllegalCaseInfo> caseItems;

    public IllegalDoingCaseListAdapter(BaseActivity activity, List<IllegalCaseInfo> items) {
        this.activity = activity;
        this.caseItems = items;
        this.inflater = LayoutInflater.from(activity);
    }

    /**
     * How many items are in the data set represented by this Adapter.
     *
     * @return Count of items.
     */
    @Override
    public int getCount() {
        return caseItems.size();
    }

    /**
     * Get the data item associated with the specified position in the data set.
     *
     * @param position Position of the item whose data we want within the adapter's
     *                 data set.
     * @return The data at the specified position.
     */
    @Override
    public IllegalCaseInfo getItem(int position) {
        return caseItems.get(position);
    }

    /**
     * Get the row id associated with the specified position in the list.
     *
     * @param position The position of the item within the adapter's data set whose row id we want.
     * @return The id of the item at the specified position.
     */
    @Override
    public long getItemId(int position) {
        // The id is the row's index in caseItems. The fragment's click handler uses this id to
        // look up its own list, so the two lists must stay the same instance.
        return position;
    }

    /**
     * Get a View that displays the data at the specified position in the data set. You can either
     * create a View manually or inflate it from an XML layout file. When the View is inflated, the
     * parent View (GridView, ListView...) will apply layout parameters using the nonfinal layoutParams
     * defined in the LayoutParams element of your XML layout file. If you create a View manually, you will
     * need to configure the layout parameters yourself.
     *
     * @param position    The position of the item within the adapter's data set of the item whose view
     *                    we want.
     * @param convertView The old view to reuse, if possible. Note: You should check that this view
     *                    is non-null and of an appropriate type before using. If it is not possible to convert
     *                    this view to display the correct data, this method can create a new view.
     * @param parent      The nonfinal ViewGroup that is the parent that this view will eventually be attached to
     * @return A View corresponding to the data at the specified position.
     */
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // Rows are recycled, so every view below is set on every call, including resets such as
        // the cleared delay text and the hidden read icon. Otherwise a reused row would keep the
        // previous case's values.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.lq_case_list_item, parent, false);
        }
        try {
            // Final so the location click listener captures this row's case. The listener is
            // replaced on each bind, so a recycled row never opens the old case.
            final IllegalCaseInfo item = getItem(position);
            View ivImage = convertView.findViewById(R.id.ivImage);
            ivImage.setVisibility(View.GONE);
            NetworkImageView netWorkImage = (NetworkImageView) convertView.findViewById(R.id.ivNetImage);
            netWorkImage.setVisibility(View.VISIBLE);

            netWorkImage.setDefaultImageResId(R.drawable.no_image);
            netWorkImage.setErrorImageResId(R.drawable.no_image);

            // 取第一个现场多媒体文件作为缩略图
            if (!TextUtils.isEmpty(item.form.sbxcdmt)) {
                // Only the first of the semicolon-separated files is used as the thumbnail. For
                // example, "a.jpg;b.jpg" gives "a.jpg". The path is encoded because it travels as
                // a query value.
                String fileUrl = item.form.sbxcdmt.split(";")[0];
                String url = ServerConnectConfig.getInstance().getBaseServerPath()
                        + "/professions/urban/case/download?fileUrl="
                        + Uri.encode(fileUrl)
                        + "&" + NetUtil.getToken();
                netWorkImage.setImageUrl(url, MyApplication.getInstance().imageLoader);
            } else {
                // A null URL makes the NetworkImageView drop any request left over from a recycled
                // row and show the default image.
                netWorkImage.setImageUrl(null, null);
            }


            TextView tvSN = (TextView) convertView.findViewById(R.id.tvSN);
            // The serial number is one-based, so position 0 shows "1.".
            tvSN.setText((position + 1) + ".");
            TextView tvCaseID = (TextView) convertView.findViewById(R.id.tvCaseID);
            tvCaseID.setText(item.form.lsh);
            TextView delayTime = (TextView) convertView.findViewById(R.id.tvDelay);
            delayTime.setText("");
            View iv_status = convertView.findViewById(R.id.ivStatus);
            iv_status.setVisibility(View.GONE);
            TextView tv_status = (TextView) convertView.findViewById(R.id.tvState);
            tv_status.setVisibility(View.VISIBLE);
            tv_status.setText(item.nodeName);
            ImageView ivIsRead = (ImageView) convertView.findViewById(R.id.ivIsRead);
            ivIsRead.setImageResource(R.drawable.msg_read);
            ivIsRead.setVisibility(View.INVISIBLE);

            TextView tvEventClass = (TextView) convertView.findViewById(R.id.tvEventClass);
            tvEventClass.setText(item.form.wzly);
            TextView tvEventType = (TextView) convertView.findViewById(R.id.tvEventType);
            tvEventType.setText(item.form.wzlx);
            TextView tvRemainTime = (TextView) convertView.findViewById(R.id.tvRemainTime);
            tvRemainTime.setText(item.form.sbsj);
            TextView tvDesc = (TextView) convertView.findViewById(R.id.tvDesc);
            tvDesc.setText(item.form.wzms);
            TextView tvAddress = (TextView) convertView.findViewById(R.id.tvAddress);
            tvAddress.setText(item.form.szwz);

            View tvDistance = convertView.findViewById(R.id.tvDistance);
            tvDistance.setVisibility(View.GONE);
            Button btnLocation = (Button) convertView.findViewById(R.id.btnLocation);
            btnLocation.setVisibility(View.VISIBLE);
            btnLocation.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        // A zero or negative longitude or latitude counts as no coordinate. The
                        // user gets a toast, and nothing is sent to the map.
                        if (item.form.lon <= 0 || item.form.lat <= 0) {
                            Toast.makeText(activity, "没有取到坐标位置", Toast.LENGTH_SHORT).show();
                            return;
                        }
                        String pos = item.form.lon + "," + item.form.lat;
                        // The same "lon,lat" string is passed for both position arguments.
                        ShowMapPointCallback callback = new ShowMapPointCallback(activity, pos, pos, item.form.szwz, position, "");
                        MyApplication.getInstance().sendToBaseMapHandle(callback);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
        return convertView;
    }
}
