/*
 * Binds a list of cases to rows inflated from lq_case_list_item. Each row shows the first report
 * photo through a Volley NetworkImageView, plus the serial number, code, source, classes, time,
 * description and address. Each row also gets a location button that sends the case's coordinates,
 * and any part identifiers, to the base map as a ShowMapPointCallback. The adapter keeps the
 * caller's list reference and reads it on every count and bind.
 */
package com.ixderex.module.lq.caseowner;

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
import com.ixderex.common.util.BaseClassUtil;
import com.ixderex.config.ServerConnectConfig;
import com.ixderex.module.gis.ShowMapPointCallback;
import com.ixderex.module.lq.common.CaseInfo;

import java.util.Date;
import java.util.List;

public class CaseOwnerListAdapter extends BaseAdapter {
	protected final BaseActivity activity;
	private final List<CaseInfo> caseItems;
	protected final LayoutInflater inflater;

	public CaseOwnerListAdapter(BaseActivity activity,
			List<CaseInfo> caseItems) {
		this.activity = activity;
		this.caseItems = caseItems;
		inflater = LayoutInflater.from(this.activity);
	}

	@Override
	public int getCount() {
		return caseItems.size();
	}

	@Override
	public Object getItem(int position) {
		return caseItems.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Row ids are list positions, not case identifiers.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Recycled rows are rebound field by field. Every view the method touches is set again, so
		// no value leaks from the previous case.
		if (convertView == null)
			convertView = inflater.inflate(R.layout.lq_case_list_item, parent,false);
		try {
			final CaseInfo item = (CaseInfo) getItem(position);
			convertView.findViewById(R.id.ivImage).setVisibility(View.GONE);
			NetworkImageView ivNetImage = (NetworkImageView) convertView
					.findViewById(R.id.ivNetImage);
			ivNetImage.setVisibility(View.VISIBLE);
			ivNetImage.setDefaultImageResId(R.drawable.no_image);
			ivNetImage.setErrorImageResId(R.drawable.no_image);
			if(!TextUtils.isEmpty(item.form.BeforeMedia)) {
				// Only the first entry of the ';'-separated media list is shown. The URL carries
				// the encoded path, the user token and the current milliseconds, so each bind
				// requests a different URL.
				String fileUrl = item.form.BeforeMedia.split(";")[0];
		    	ivNetImage.setImageUrl(ServerConnectConfig.getInstance().getBaseServerPath()
						+ "/professions/urban/case/download?fileUrl="+ Uri.encode(fileUrl) +"&token="+ MyApplication.getInstance().getUserBean().Token+"&t="+new Date().getTime(),
						MyApplication.getInstance().imageLoader);
			} else {
				// A null URL makes the recycled NetworkImageView show its default image instead of
				// the last case's photo.
				ivNetImage.setImageUrl(null, null);
			}
			((TextView) convertView.findViewById(R.id.tvSN)).setText((position + 1) + ".");
			((TextView) convertView.findViewById(R.id.tvCaseID))
					.setText(item.form.snCode);
			((TextView) convertView.findViewById(R.id.tvDelay))
					.setText(item.form.sfydb ? "(已督办)" : "");
			convertView.findViewById(R.id.ivStatus).setVisibility(View.GONE);
			convertView.findViewById(R.id.tvState).setVisibility(View.VISIBLE);
			((TextView) convertView.findViewById(R.id.tvState))
					.setText(item.form.Source);
			((ImageView) convertView.findViewById(R.id.ivIsRead))
					.setImageResource(R.drawable.msg_read);
			((TextView) convertView.findViewById(R.id.tvEventClass)).setText(item.form
					.getClassInfo()[0]);
			((TextView) convertView.findViewById(R.id.tvEventType)).setText(item.form
					.getClassInfo()[1]);
			((TextView) convertView.findViewById(R.id.tvRemainTime)).setText(item.form.reporterTime);
			// Null or empty text is replaced by a placeholder, so the field is never blank.
			String desc=BaseClassUtil.isNullOrEmptyString(item.form.Desc)?"(无描述信息)":item.form.Desc;
			((TextView) convertView.findViewById(R.id.tvDesc)).setText(desc);
			String address=BaseClassUtil.isNullOrEmptyString(item.form.Addr)?"(无地址信息)":item.form.Addr;
			((TextView) convertView.findViewById(R.id.tvAddress))
					.setText(address);
			Button btnLocation = (Button) convertView.findViewById(R.id.btnLocation);
			TextView tvDistance=(TextView) convertView.findViewById(R.id.tvDistance);
			tvDistance.setVisibility(View.VISIBLE);
			tvDistance.setText(item.position);
			btnLocation.setVisibility(View.VISIBLE);
			btnLocation.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					try {
						// A zero or negative longitude or latitude counts as missing. The user
						// gets a toast and no map request is made.
						if (item.form.Lon <= 0 || item.form.Lat <= 0) {
							Toast.makeText(activity, "没有取到坐标位置",
									Toast.LENGTH_SHORT).show();
							return;
						}
						String location=item.form.Lon + "," + item.form.Lat;
						String sPartInfo="";
						// Part info is sent only when both ids are positive. For example, LayerID
						// 5 and GisCode 120 give "部件,5,120"; otherwise an empty string is sent.
						if(item.form.LayerID>0&&item.form.GisCode>0) {
							sPartInfo="部件,"+item.form.LayerID+","+item.form.GisCode;
						}
						ShowMapPointCallback showMapPointCallback = new ShowMapPointCallback(activity,
								location, location, item.form.Addr,position,sPartInfo);
						MyApplication.getInstance().sendToBaseMapHandle(showMapPointCallback);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			});
		}catch (Exception e){
			e.printStackTrace();
		}
		return convertView;
	}

}
