/*
 * Binds SimpleLawFeedbackInfo records to case-list rows, reading the displayed fields from the
 * attributes of the first entry in adds. It keeps the caller's list itself rather than a copy, so
 * changes to that list appear after notifyDataSetChanged. Each row also gets a location button
 * that sends the record's coordinates to the application's map handler.
 */
package com.ixderex.module.lq.simplelawhistory;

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
import com.ixderex.module.lq.simplelaw.SimpleLawCaseInfo;
import com.ixderex.module.lq.simplelaw.SimpleLawFeedbackInfo;

import java.util.List;

public class SimpleLawHistoryListAdapter extends BaseAdapter {

	protected final BaseActivity activity;
	protected final LayoutInflater inflater;
	private final List<SimpleLawFeedbackInfo> caseItems;

	public SimpleLawHistoryListAdapter(BaseActivity activity, List<SimpleLawFeedbackInfo> caseItems) {
		this.activity = activity;
		this.caseItems = caseItems;
		inflater = LayoutInflater.from(activity);
	}

	@Override
	public int getCount() {
		return caseItems.size();
	}

	@Override
	public SimpleLawFeedbackInfo getItem(int position) {
		return caseItems.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the id, and the list fragment uses this id to index its items.
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		View view = convertView;
		// A recycled row keeps its old listener and texts until each field below is set again.
		if (view == null) {
			view = inflater.inflate(R.layout.lq_case_list_item, parent,false);
		}
		// Any exception while binding is printed, and the row is returned as far as it was filled.
		try {
			final SimpleLawFeedbackInfo info = getItem(position);
			// Only the first entry of adds is shown. An empty or null array shows an empty case, so
			// a recycled row keeps nothing of the record it showed before.
			final SimpleLawCaseInfo item = info.adds != null && info.adds.length > 0
					? info.adds[0].attributes : new SimpleLawCaseInfo();

			// 图片
			ImageView ivImage = (ImageView) view.findViewById(R.id.ivImage);

			if (!TextUtils.isEmpty(info.localMedia)) {
				// localMedia holds comma-separated file names, and only the first is decoded after
				// joining it to the app's media path: "a.jpg,b.jpg" loads path + "a.jpg".
				String strpic = info.localMedia.split(",")[0];
				String path = MyApplication.getInstance().getMediaPathString();
				ivImage.setImageBitmap(BitmapFactory.decodeFile(path + strpic));
			} else {
				ivImage.setImageBitmap(BitmapFactory.decodeResource(
						activity.getResources(), R.drawable.no_image));
			}

			// 序号
			((TextView) view.findViewById(R.id.tvSN)).setText((position + 1)
					+ ".");
			// 案件名称
			((TextView) view.findViewById(R.id.tvCaseID)).setText(item.bt);
			// 滞延时间
			((TextView) view.findViewById(R.id.tvDelay)).setText("");

			// Status appears as the text item.ssjd; the status icon is hidden on every bind.
			View ivStatus = view.findViewById(R.id.ivStatus);
			ivStatus.setVisibility(View.GONE);
			TextView tvState = (TextView) view.findViewById(R.id.tvState);
			tvState.setVisibility(View.VISIBLE);
			tvState.setText(item.ssjd);
			// 已阅未阅标志
			ImageView ivIsRead = (ImageView) view.findViewById(R.id.ivIsRead);
			ivIsRead.setImageResource(R.drawable.msg_read);
			// INVISIBLE rather than GONE, so the read mark still keeps its space in the layout.
			ivIsRead.setVisibility(View.INVISIBLE);
			
			
			// 案件类别
			((TextView) view.findViewById(R.id.tvEventClass)).setText(item.ajxl);

			// 事件类型（原案由）
			((TextView) view.findViewById(R.id.tvEventType)).setText(item.ajdl);

			((TextView) view.findViewById(R.id.tvRemainTime)).setText(item.ajfssj);

			// 描述
			((TextView) view.findViewById(R.id.tvDesc))
					.setText(item.ay);
			// 地址
			TextView tvAddress = ((TextView) view.findViewById(R.id.tvAddress));
			tvAddress.setText(item.ajfsdz);
			TextView tvDistance = ((TextView) view
					.findViewById(R.id.tvDistance));
			tvDistance.setVisibility(View.GONE);
			// 定位按钮
			final Button btnLocation = (Button) view
					.findViewById(R.id.btnLocation);
			btnLocation.setVisibility(View.VISIBLE);
			btnLocation.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					try {
						// Only strictly positive coordinates count; a zero or negative lon or lat
						// shows the no-coordinate toast. With lon 120.5 and lat 30.2 the point
						// string is "120.5,30.2", passed as both point arguments together with
						// item.ajfsdz and the row position.
						if (info.lon > 0 && info.lat > 0) {
							String point =info.lon +","+ info.lat;
							ShowMapPointCallback handleMsg = new ShowMapPointCallback(activity,
									point,point, item.ajfsdz, position, "");		
							// The callback goes to the application's base-map handler instead of
							// being handled here.
							MyApplication.getInstance().sendToBaseMapHandle(
									handleMsg);
						}else{
							Toast.makeText(activity, "没有取到坐标位置",Toast.LENGTH_SHORT).show();
						}
					} catch (Exception e) {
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
