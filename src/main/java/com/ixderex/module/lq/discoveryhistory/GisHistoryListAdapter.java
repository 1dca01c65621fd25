/*
 * Binds GisPropertyInfo records to rows of the shared case-list layout. getView reuses or inflates
 * a row and fills every field from the record's properties. It also loads the first image over the
 * network and wires a location button that hands the record's geometry to the application's base
 * map handler.
 */
package com.ixderex.module.lq.discoveryhistory;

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

import java.util.List;

public class GisHistoryListAdapter extends BaseAdapter {
    protected final LayoutInflater inflater;
    protected final BaseActivity activity;
    /**
     * Held by reference, so the owning fragment's changes appear after notifyDataSetChanged.
     */
    private final List<GisPropertyInfo> items;


    public GisHistoryListAdapter(BaseActivity activity, List<GisPropertyInfo> items) {
        this.activity = activity;
        this.items = items;
        this.inflater = LayoutInflater.from(activity);
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public GisPropertyInfo getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The row index doubles as the id, so a click listener can use the id to index the list
        // even when the ListView adds header rows.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // Recycled rows come back with their old contents, which is why each bind below resets
        // every view it touches.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.lq_case_list_item, parent, false);
        }
        try {

            final GisPropertyInfo item = getItem(position);

            convertView.findViewById(R.id.ivImage).setVisibility(View.GONE);

            NetworkImageView ivNetImage = (NetworkImageView) convertView.findViewById(R.id.ivNetImage);
            ivNetImage.setVisibility(View.VISIBLE);
            ivNetImage.setDefaultImageResId(R.drawable.no_image);
            ivNetImage.setErrorImageResId(R.drawable.no_image);

            // findImages holds a semicolon-separated list, and only the first path is shown; for
            // example, "a.jpg;b.jpg" loads a.jpg. The path is URL-encoded into a download request
            // on the configured server, with the token appended.
            if (!TextUtils.isEmpty(item.findImages())) {
                String imgPath = item.findImages().split(";")[0];

                String imgUrl = ServerConnectConfig.getInstance().getBaseServerPath() + "/professions/urban/components/download?filePath="
                        + Uri.encode(imgPath) + "&" + NetUtil.getToken();
                ivNetImage.setImageUrl(imgUrl, MyApplication.getInstance().imageLoader);
            } else {
                // A null URL clears the image a recycled row last loaded, so the default
                // placeholder shows instead.
                ivNetImage.setImageUrl(null, null);
            }

            ((TextView) convertView.findViewById(R.id.tvSN)).setText(position + 1 + ".");
            ((TextView) convertView.findViewById(R.id.tvCaseID)).setText(item.find(TextUtils.isEmpty(item.find("ObjId")) ? "ObjCode" : "ObjId"));
            ((TextView) convertView.findViewById(R.id.tvDelay)).setText("");

            convertView.findViewById(R.id.ivStatus).setVisibility(View.GONE);

            convertView.findViewById(R.id.tvState).setVisibility(View.VISIBLE);
            ((TextView) convertView.findViewById(R.id.tvState)).setText(item.type);

            ImageView ivIsRead = (ImageView) convertView.findViewById(R.id.ivIsRead);
            ivIsRead.setImageResource(R.drawable.msg_read);
            ivIsRead.setVisibility(View.INVISIBLE);

            ((TextView) convertView.findViewById(R.id.tvEventClass)).setText(item.find("ObjName"));
            ((TextView) convertView.findViewById(R.id.tvEventType)).setText(item.find("ObjState"));
            ((TextView) convertView.findViewById(R.id.tvRemainTime)).setText(item.createTime);
            ((TextView) convertView.findViewById(R.id.tvDesc)).setText(item.find("DeptName1"));
            ((TextView) convertView.findViewById(R.id.tvAddress)).setText(item.find("ObjPosition"));

            // The distance text is blanked and hidden on every row. The location button gets a new
            // listener that captures this row's record and position.
            Button btnLocation = (Button) convertView.findViewById(R.id.btnLocation);
            TextView tvDistance = (TextView) convertView.findViewById(R.id.tvDistance);
            tvDistance.setVisibility(View.INVISIBLE);
            tvDistance.setText("");
            btnLocation.setVisibility(View.VISIBLE);
            btnLocation.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try
                    {
                        // Without a new geometry nothing is sent. This check runs before the
                        // modified-part case, so such a part also needs newGeom.
                        if(TextUtils.isEmpty( item.newGeom)){
                            Toast.makeText(activity, "没有取到坐标位置", Toast.LENGTH_SHORT).show();
                            return;
                        }
                        // For a "部件修改" record, old and new are joined by a semicolon; for example,
                        // oldGeom "P1" and newGeom "P2" give "P1;P2". Other records pass newGeom
                        // alone.
                        String strPartGeom = item.newGeom;
                        // A modified part shows both its old and new position
                        if (item.type.equalsIgnoreCase("部件修改"))
                        {
                            strPartGeom = item.oldGeom;
                            strPartGeom += ";" + item.newGeom;
                        }

                        // The same geometry string fills both geometry arguments, along with the
                        // ObjPosition property and the row position.
                        ShowMapPointCallback callback = new ShowMapPointCallback(activity, strPartGeom, strPartGeom, item.find("ObjPosition"), position, "");
                        MyApplication.getInstance().sendToBaseMapHandle(callback);
                    }
                    catch (Exception ex){
                        ex.printStackTrace();
                    }
                }
            });

        } catch (Exception ex) {
            // A failure while binding is printed, and the row is still returned, possibly only
            // partly filled.
            ex.printStackTrace();
        }

        return convertView;
    }

}
