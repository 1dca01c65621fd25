/*
 * Binds each stored case record to an lq_case_list_item row. The row shows the record's first
 * local photo or a placeholder, a 1-based serial number and fields from its form, and its location
 * button sends the record's coordinates to the base map. The adapter keeps a reference to the
 * caller's list rather than a copy, so callers change that list in place and then call
 * notifyDataSetChanged to redraw.
 */
package com.ixderex.module.lq.illegalhistory;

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
import com.ixderex.module.lq.illegalmodel.IllegalCaseInfo;

import java.util.List;

public class IllegalHistoryListAdapter extends BaseAdapter {
	protected final BaseActivity activity;
	protected final LayoutInflater inflater;
	/**
	 * This is the same list the owning fragment clears and refills after each load.
	 */
	private final List<IllegalCaseInfo> caseItems;

	public IllegalHistoryListAdapter(BaseActivity activity, List<IllegalCaseInfo> caseItems) {
		this.activity = activity;
		this.caseItems = caseItems;
		this.inflater = LayoutInflater.from(activity);
	}

	@Override
	public int getCount() {
		return caseItems.size();
	}

	@Override
	public IllegalCaseInfo getItem(int position) {
		return caseItems.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The id is the position itself, so click handlers can use it directly as an index into
		// the backing list.
		return position;
	}

	
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// Rows are recycled, so every view is set again below, including emptying tvDelay and
		// hiding views, so that a reused row does not keep another record's values.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.lq_case_list_item, parent, false);
		}
		
		try{
			final IllegalCaseInfo item = getItem(position);
			
			ImageView iv = (ImageView)convertView.findViewById(R.id.ivImage);
			
			if(!TextUtils.isEmpty(item.localMedia)){
				// localMedia holds comma-separated file names and only the first one is shown,
				// resolved under the app media directory; for example "a.jpg,b.jpg" loads
				// <mediaPath>a.jpg.
				String path = MyApplication.getInstance().getMediaPathString() + item.localMedia.split(",")[0];
				iv.setImageBitmap(BitmapFactory.decodeFile(path));
			}else{
				iv.setImageBitmap(BitmapFactory.decodeResource(activity.getResources(), R.drawable.no_image));
			}
			
			TextView tvSN = (TextView) convertView.findViewById(R.id.tvSN);
			// Serial numbers are 1-based, so position 0 shows "1.".
			tvSN.setText(position+1 + ".");

			TextView tvCaseID = (TextView) convertView.findViewById(R.id.tvCaseID);
			tvCaseID.setText(item.form.ssrxm);
			
			TextView tvDelay = (TextView) convertView.findViewById(R.id.tvDelay);
			tvDelay.setText("");
			
			convertView.findViewById(R.id.ivStatus).setVisibility(View.GONE);
		
			convertView.findViewById(R.id.tvState).setVisibility(View.VISIBLE);
			TextView tvState = (TextView) convertView.findViewById(R.id.tvState);
			tvState.setText(item.form.ssrdw);
			
			final ImageView isReadImage = (ImageView) convertView.findViewById(R.id.ivIsRead);
			isReadImage.setImageResource(R.drawable.msg_read);
			isReadImage.setVisibility(View.INVISIBLE);
			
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

			convertView.findViewById(R.id.tvDistance).setVisibility(View.GONE);
			
			
			Button btnLocation = (Button) convertView.findViewById(R.id.btnLocation);
			btnLocation.setVisibility(View.VISIBLE);
			btnLocation.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					try{
						// A zero or negative longitude or latitude counts as having no position,
						// and only a toast is shown.
						if(item.form.lon<=0 || item.form.lat<=0){
							Toast.makeText(activity, "没有取到坐标位置", Toast.LENGTH_SHORT).show();
							return;
						}
						
						// The point is passed as "lon,lat" for both point arguments, together with
						// the address and the row position.
						String mapPoint = item.form.lon + "," + item.form.lat;
						ShowMapPointCallback callback = new ShowMapPointCallback(activity, 
								mapPoint, mapPoint, item.form.szwz, position, "");
						MyApplication.getInstance().sendToBaseMapHandle(callback);
					}catch(Exception e){
						e.printStackTrace();
					}
				}
			});
			
		}catch(Exception e){
			// A failure while binding is only logged, and the row is still returned with whatever
			// values were set before the failure.
			e.printStackTrace();
		}

		return convertView;
	}
}
