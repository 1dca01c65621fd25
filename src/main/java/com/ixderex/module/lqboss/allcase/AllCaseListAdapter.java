/*
 * Binds each CaseInfo to a lq_case_list_item row. The row gets a thumbnail fetched through the
 * server's download endpoint with the user's token, the row number, case code, supervision mark,
 * source, class and type, report time, description, address and position text. Its map button
 * opens ShowPointGISActivity on the case's coordinates. The adapter keeps the caller's list
 * object, so the fragment fills that list and calls notifyDataSetChanged to refresh rows.
 */
package com.ixderex.module.lqboss.allcase;

import android.content.Intent;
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
import com.ixderex.module.gis.ShowPointGISActivity;
import com.ixderex.module.lq.common.CaseInfo;

import java.util.Date;
import java.util.List;

public class AllCaseListAdapter extends BaseAdapter {
	protected final BaseActivity activity;
	protected final LayoutInflater inflater;

	/**
	 * Same object as the fragment's items; getCount and getItem read its current contents.
	 */
	private final List<CaseInfo> caseItems;

	public AllCaseListAdapter(BaseActivity activity, List<CaseInfo> caseItems) {
		this.activity = activity;
		this.caseItems = caseItems;
		inflater = LayoutInflater.from(activity);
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
		// The id is the position in caseItems, and the fragment's click handler uses it as that
		// index.
		return position;
	}

	@Override
	public View getView(int position, View view, ViewGroup viewgroup) {
		// Reuses a recycled row when given one, so every view set below must be reset for each
		// bind.
		if (view == null) {
			view = inflater.inflate(R.layout.lq_case_list_item, viewgroup, false);
		}
		final CaseInfo item;
		// Any exception while binding is printed and the view is still returned.
		try {
			// 第index行的数据
			item = (CaseInfo) getItem(position);
			// 设置影像
			view.findViewById(R.id.ivImage).setVisibility(View.GONE);
			NetworkImageView netimage = (NetworkImageView) view.findViewById(R.id.ivNetImage);

			netimage.setVisibility(View.VISIBLE);
			netimage.setDefaultImageResId(R.drawable.no_image);

			netimage.setErrorImageResId(R.drawable.no_image);

			// BeforeMedia holds paths separated by ";". Only the first is shown: "a.jpg;b.jpg"
			// loads a.jpg, URL-encoded. The t parameter is the current time, so each bind asks for
			// a different URL.
			if (!TextUtils.isEmpty(item.form.BeforeMedia)) {

				String imgUrl = item.form.BeforeMedia;
				String[] images = imgUrl.split(";");
				netimage.setImageUrl(ServerConnectConfig.getInstance().getBaseServerPath() + "/professions/urban/case/download?fileUrl=" + Uri.encode(images[0])
						+ "&token=" + MyApplication.getInstance().getUserBean().Token + "&t=" + new Date().getTime(), MyApplication
						.getInstance().imageLoader);
			} else {
				// Clears any image URL left from a recycled row when the case has no media.
				netimage.setImageUrl(null, null);
			}

			// 行号
			((TextView) view.findViewById(R.id.tvSN)).setText((position + 1) + ".");
			// 案件号
			((TextView) view.findViewById(R.id.tvCaseID)).setText(item.form.snCode);
			// 是否已督办
			((TextView) view.findViewById(R.id.tvDelay)).setText(item.form.sfydb ? "(已督办)" : "");
			// The status icon is removed, and the read icon stays invisible so its space is kept.
			view.findViewById(R.id.ivStatus).setVisibility(View.GONE);
			// 案件来源
			TextView tvState = (TextView) view.findViewById(R.id.tvState);
			tvState.setVisibility(View.VISIBLE);
			tvState.setText(item.form.Source);
			ImageView ivIsRead = (ImageView) view.findViewById(R.id.ivIsRead);
			ivIsRead.setImageResource(R.drawable.msg_read);
			ivIsRead.setVisibility(View.INVISIBLE);
			((TextView) view.findViewById(R.id.tvEventClass)).setText(item.form.getClassInfo()[0]);
			((TextView) view.findViewById(R.id.tvEventType)).setText(item.form.getClassInfo()[1]);

			((TextView) view.findViewById(R.id.tvRemainTime)).setText(item.form.reporterTime);

			TextView tv = ((TextView) view.findViewById(R.id.tvDesc));
			tv.setText(BaseClassUtil.isNullOrEmptyString(item.form.Desc) ? "(无描述信息)" : item.form.Desc);

			((TextView) view.findViewById(R.id.tvAddress))
					.setText(BaseClassUtil.isNullOrEmptyString(item.form.Addr) ? "(无地址信息)" : item.form.Addr);

			TextView tvDistance = (TextView) view.findViewById(R.id.tvDistance);
			tvDistance.setVisibility(View.VISIBLE);
			// Shows the case's own position field as text, not the row index.
			tvDistance.setText(item.position);

			Button btnMapLocation = (Button) view.findViewById(R.id.btnLocation);
			btnMapLocation.setVisibility(View.VISIBLE);
			// A new listener is set on each bind and captures this row's item, so a recycled
			// button opens the case now shown.
			btnMapLocation.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					try {
						// A longitude or latitude of zero or less counts as missing, so a toast is
						// shown and no screen is opened.
						if(item.form.Lon<=0||item.form.Lat<=0)
						{
							Toast.makeText(activity, "没有取到坐标位置", Toast.LENGTH_SHORT).show();
							return;
						}
						String point=item.form.Lon+","+item.form.Lat;
						String partInfo="";
						// Part info is sent only when both ids are positive. For example, LayerID
						// 3 and GisCode 12 give "部件,3,12"; otherwise it is an empty string.
						if(item.form.LayerID>0&&item.form.GisCode>0)
						partInfo="部件,"+item.form.LayerID+","+item.form.GisCode;
						// The args array is the point twice, then the address, then the part info.
						String[] pointAry = { point,point, item.form.Addr,partInfo };
						Intent intent = new Intent(activity, ShowPointGISActivity.class);
						intent.putExtra("args", pointAry);
						activity.startActivity(intent);
					}
					catch (Exception e) {
						e.printStackTrace();
					}
					
					
				}
			});

		} catch (Exception e) {
			e.printStackTrace();
		}

		return view;
	}
}
