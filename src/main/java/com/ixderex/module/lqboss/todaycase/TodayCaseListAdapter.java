/*
 * Fills one list row per CaseInfo from a list the caller owns, reusing recycled row views. getView
 * loads the first before-repair photo over the network and writes the case number, supervision
 * flag, source, classes, report time, description and address, using placeholder text for empty
 * values. It also wires a locate button that checks the case's coordinates and opens
 * ShowPointGISActivity with them. getItemId is simply the row position.
 */
package com.ixderex.module.lqboss.todaycase;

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

public class TodayCaseListAdapter extends BaseAdapter {

	protected final BaseActivity activity;
	protected final LayoutInflater inflater;
	/**
	 * Held by reference, so items the owner adds show up once notifyDataSetChanged is called.
	 */
	private final List<CaseInfo> caseItems;
	
	public TodayCaseListAdapter(BaseActivity activity,List<CaseInfo> caseItems) {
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
		return position;
	}

	@SuppressWarnings("deprecation")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Rows are inflated only when no recycled view is given, so every field below must be set
		// or reset on each call.
		if (convertView == null) {
			convertView = inflater.inflate(
					R.layout.lq_case_list_item, parent, false);
		}

		// Any exception while binding is only printed, and the row is still returned with whatever
		// was set before it.
		try {
			final CaseInfo caseitem = (CaseInfo) getItem(position);
			convertView.findViewById(R.id.ivImage).setVisibility(View.GONE);
			NetworkImageView ivImage = (NetworkImageView)convertView.findViewById(R.id.ivNetImage);
			ivImage.setVisibility(View.VISIBLE);
			ivImage.setDefaultImageResId(R.drawable.no_image);
			ivImage.setErrorImageResId(R.drawable.no_image);
			//显示第一张修复前图片
			String pic = caseitem.form.BeforeMedia;
			if (!TextUtils.isEmpty(pic)) {
				// Only the first entry of the semicolon-separated list is shown, e.g.
				// "a.jpg;b.jpg" gives "a.jpg".
				String imageUrl = pic.split(";")[0];
				String token = MyApplication.getInstance().getUserBean().Token;
				// The file path is URL-encoded as a query value and the user's token is appended;
				// t is the current time in milliseconds, so each bind requests a different URL.
				imageUrl = ServerConnectConfig.getInstance().getBaseServerPath()
						+ "/professions/urban/case/download?fileUrl=" + Uri.encode(imageUrl)
						+ "&token=" + token +"&t=" + new Date().getTime();
				ivImage.setImageUrl(imageUrl,
						MyApplication.getInstance().imageLoader);
			} else {
				// Clearing the URL drops any image left from the case this recycled view showed
				// before.
				ivImage.setImageUrl(null, null);
			}
			 
			//累积数目
			((TextView) convertView.findViewById(R.id.tvSN)).setText(""+(position+1)+".");
			//案件编号
			((TextView) convertView.findViewById(R.id.tvCaseID)).setText(caseitem.form.snCode);
			//是否延迟督办件
			((TextView) convertView.findViewById(R.id.tvDelay)).setText( caseitem.form.sfydb?  "(已督办)" :"");
			convertView.findViewById(R.id.ivStatus).setVisibility(View.GONE);
			convertView.findViewById(R.id.tvState).setVisibility(View.VISIBLE);
			((TextView) convertView.findViewById(R.id.tvState)).setText(caseitem.form.Source);
			//判断是否阅读
			 ImageView ivRead = (ImageView) convertView.findViewById(R.id.ivIsRead);
			 ivRead.setImageResource(R.drawable.msg_read);
			 ivRead.setVisibility(View.INVISIBLE);//隐藏已读图标
			
			 ((TextView) convertView.findViewById(R.id.tvEventClass)).setText(caseitem.form.getClassInfo()[0]);
			 ((TextView) convertView.findViewById(R.id.tvEventType)).setText(caseitem.form.getClassInfo()[1]);
			 ((TextView) convertView.findViewById(R.id.tvRemainTime)).setText(caseitem.form.reporterTime);
			 String desc = caseitem.form.Desc;
			 desc = BaseClassUtil.isNullOrEmptyString((desc)) ? "(无描述信息)" : desc;
			 ((TextView) convertView.findViewById(R.id.tvDesc)).setText(desc);
			 //地址
			 String address = caseitem.form.Addr;
			 address = BaseClassUtil.isNullOrEmptyString((address)) ? "(无地址信息)" : address;
			 ((TextView) convertView.findViewById(R.id.tvAddress)).setText(address);
			//距离
			 TextView txtDistance = (TextView)convertView.findViewById(R.id.tvDistance);
		     txtDistance.setVisibility(View.VISIBLE);
		     // Shows item.position, the "x,y" map coordinate string that TodayCaseOnMapActivity
		     // sets only for cases with positive longitude and latitude.
		     txtDistance.setText(caseitem.position);
			//定位
		     Button btnLocate = (Button)convertView.findViewById(R.id.btnLocation);
			 btnLocate.setVisibility(View.VISIBLE);
			 // A new listener is set on every bind so it captures this row's case, not the one
			 // from the view's earlier use.
			 btnLocate.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					try {
						// A zero or negative longitude or latitude is taken as no position: a
						// toast is shown and nothing opens.
						if((caseitem.form.Lon<=0 || caseitem.form.Lat<=0))
						{
							Toast.makeText(activity, "没有取到坐标位置", Toast.LENGTH_SHORT).show();
							return;
						}
						String points = caseitem.form.Lon +","+ caseitem.form.Lat;
						String info = "";
						// The part info is added only when both ids are positive, e.g. LayerID 3
						// and GisCode 15 give "部件,3,15"; otherwise it stays empty.
						if (caseitem.form.LayerID > 0 && caseitem.form.GisCode > 0) {
							info = "部件,"+caseitem.form.LayerID+","+caseitem.form.GisCode;
						}
						Intent intent = new Intent(activity, ShowPointGISActivity.class);
						// args holds the same "lon,lat" string twice, then the address, then the
						// part info.
						intent.putExtra("args", new String[]{points,points, caseitem.form.Addr, info});
						activity.startActivity(intent);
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
