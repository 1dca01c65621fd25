/*
 * Binds a list of EnvironmentCaseInfo records to reusable list rows. Each row shows the first
 * local photo or a placeholder, a 1-based serial, title, amount, category fields, description,
 * address and a location button. The list object is held by reference, so the owning fragment
 * changes its contents in place and calls notifyDataSetChanged to redraw. Tapping the location
 * button hands the record's coordinates to the base map through MyApplication.
 */
package com.ixderex.module.lq.environmenthistory;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.ixderex.BaseActivity;
import com.ixderex.MyApplication;
import com.ixderex.R;
import com.ixderex.module.gis.ShowMapPointCallback;
import com.ixderex.module.lq.environmentreport.EnvironmentCaseInfo;

import java.util.List;

public class EnvironmentHistoryListAdapter extends BaseAdapter {
    protected final BaseActivity activity;
    protected final LayoutInflater inflater;
    private final List<EnvironmentCaseInfo> caseItems;

    public EnvironmentHistoryListAdapter(BaseActivity activity, List<EnvironmentCaseInfo> items) {
        this.activity = activity;
        this.caseItems = items;
        inflater = LayoutInflater.from(activity);
    }

    @Override
    public int getCount() {
        return caseItems.size();
    }

    @Override
    public EnvironmentCaseInfo getItem(int position) {
        return caseItems.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is the index into caseItems, which lets click handlers use it to look the record
        // up directly.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // Rows are recycled, so every view below is set or hidden on each bind; leaving one out
        // would show data left over from the row this view held before.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.lq_case_list_item, parent, false);
        }

        // Any exception while binding is only printed, so the row is still returned even if it is
        // only partly filled.
        try {
            final EnvironmentCaseInfo item = getItem(position);

            // 显示相片
            ImageView iv = (ImageView) convertView.findViewById(R.id.ivImage);
            if (!TextUtils.isEmpty(item.localMedia)) {
                // localMedia is a comma-separated list of file names relative to the media path,
                // and only the first is shown: "a.jpg,b.jpg" decodes mediaPath + "a.jpg".
                Bitmap bm = BitmapFactory.decodeFile(MyApplication.getInstance().getMediaPathString() + item.localMedia.split(",")[0]);
                iv.setImageBitmap(bm);
            } else {
                Bitmap bm = BitmapFactory.decodeResource(activity.getResources(), R.drawable.no_image);
                iv.setImageBitmap(bm);
            }

            ((TextView) convertView.findViewById(R.id.tvSN)).setText(
                    (position + 1) + ".");

            ((TextView) convertView.findViewById(R.id.tvCaseID)).setText(item.bt);

            ((TextView) convertView.findViewById(R.id.tvDelay)).setText("");

            // 隐藏超限超期或者正常状态
            convertView.findViewById(R.id.ivStatus).setVisibility(View.GONE);

            //显示案件赔付总金额
            convertView.findViewById(R.id.tvState).setVisibility(View.VISIBLE);
            ((TextView) convertView.findViewById(R.id.tvState)).setText(item.fkje + "元");

            final ImageView isRead = (ImageView) convertView.findViewById(R.id.ivIsRead);
            isRead.setImageResource(R.drawable.msg_read);
            isRead.setVisibility(View.INVISIBLE);

            ((TextView) convertView.findViewById(R.id.tvEventClass)).setText(item.wtdl);
            ((TextView) convertView.findViewById(R.id.tvEventType)).setText(item.wtxl);
            ((TextView) convertView.findViewById(R.id.tvRemainTime)).setText(item.khnrjyq);
            ((TextView) convertView.findViewById(R.id.tvDesc)).setText(item.xcms);
            ((TextView) convertView.findViewById(R.id.tvAddress)).setText(item.szwz);

            convertView.findViewById(R.id.tvDistance).setVisibility(View.GONE);

            // 位置信息
            final Button btnLocation = (Button) convertView.findViewById(R.id.btnLocation);
            btnLocation.setVisibility(View.VISIBLE);

            btnLocation.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        // A zero or negative longitude or latitude is treated as having no
                        // position fix, so the map is not opened.
                        if (item.lon <= 0 || item.lat <= 0) {
                            Toast.makeText(activity, "没有取到坐标位置", Toast.LENGTH_SHORT).show();
                            return;
                        }

                        // The point is sent as "lon,lat" and passed as both geometries, together
                        // with the address and the row position.
                        String geom = item.lon + "," + item.lat;
                        ShowMapPointCallback callback = new ShowMapPointCallback(activity,
                                geom, geom, item.szwz, position, "");
                        MyApplication.getInstance().sendToBaseMapHandle(callback);
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
            });
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return convertView;
    }
}
