/*
 * Binds FeedbackInfo records to rows of lq_case_list_item for the case lists. The record list is
 * kept by reference, so the owning fragment changes it in place and then calls
 * notifyDataSetChanged. getView fills a recycled or new row with thumbnail, sequence number,
 * level, supervision mark, source, classes, creation time, description, address and position text.
 * It also wires a location button that sends the record's coordinates to the base map through a
 * ShowMapPointCallback.
 */
package com.ixderex.module.lq.caseview;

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
import com.ixderex.common.util.BaseClassUtil;
import com.ixderex.module.gis.ShowMapPointCallback;
import com.ixderex.module.lq.common.FeedbackInfo;

import java.util.List;

/**
 * 说明：案件列表的适配器
 */
public class CaseListAdapter extends BaseAdapter {
    protected final LayoutInflater inflater;
    protected final BaseActivity activity;
    /**
     * The constructor stores the caller's list itself, so getCount and getItem always reflect the
     * caller's current contents.
     */
    private final List<FeedbackInfo> caseItems;
    public CaseListAdapter(BaseActivity activity, List<FeedbackInfo> items) 
    {
        this.activity = activity;
        this.caseItems = items;
        this.inflater = LayoutInflater.from(activity);
    }

    @Override
    public int getCount() 
    {
        return caseItems.size();
    }

    @Override
    public Object getItem(int index) 
    {
        return caseItems.get(index);
    }

    @Override
    public long getItemId(int position) 
    {
        // The id is the data position; CaseListFragment uses this id to index its items list on
        // click.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) 
    {
        View view = convertView;
        // Rows are reused, so every field below is set on every call, including hiding ivStatus
        // and showing tvState, so no stale content from another record stays in a row.
        if (view == null) 
        {
        	view = inflater.inflate(R.layout.lq_case_list_item, parent, false);
        }
        
        // Any failure while binding is printed, and the row is returned as far as it got filled.
        try {
        	final FeedbackInfo item = (FeedbackInfo)getItem(position);
        	
        	ImageView iv = (ImageView)view.findViewById(R.id.ivImage);
        	// Picture may hold several comma-separated paths and only the first is shown, e.g.
        	// "a.jpg,b.jpg" decodes a.jpg from file. With no picture, the no_image drawable is
        	// used.
        	if(!TextUtils.isEmpty(item.Picture))
        	{
        		String picPath = item.Picture.split(",")[0];
        		iv.setImageBitmap(BitmapFactory.decodeFile(picPath));
        	}
        	else
        	{
        		iv.setImageBitmap(BitmapFactory.decodeResource(activity.getResources(), R.drawable.no_image));
        	}
        	
        	TextView tvSN = (TextView)view.findViewById(R.id.tvSN);
        	// Numbering is 1-based: position 0 shows "1.".
        	tvSN.setText((position+1) + ".");
        	
        	TextView tvCaseID = (TextView)view.findViewById(R.id.tvCaseID);
        	tvCaseID.setText(item.Form.Level);
        	// getColorByLevel supplies a colour resource id, which is resolved here to the actual
        	// colour.
        	tvCaseID.setTextColor(activity.getResources().getColor(item.getColorByLevel()));
        	
        	TextView tvDelay = (TextView)view.findViewById(R.id.tvDelay);
        	// The empty string clears the mark on reused rows when sfydb is false.
        	tvDelay.setText(item.Form.sfydb?"(已督办)":"");

        	ImageView ivStatus = (ImageView)view.findViewById(R.id.ivStatus);
        	ivStatus.setVisibility(View.GONE);
        	
        	TextView tvState = (TextView)view.findViewById(R.id.tvState);
        	tvState.setVisibility(View.VISIBLE);
        	tvState.setText(item.Form.Source);
        	
        	ImageView ivIsRead = (ImageView)view.findViewById(R.id.ivIsRead);
            ivIsRead.setImageResource(R.drawable.msg_read);
        	
        	TextView tvEventClass = (TextView)view.findViewById(R.id.tvEventClass);
        	tvEventClass.setText(item.BigClass);
        	
        	TextView tvEventType = (TextView)view.findViewById(R.id.tvEventType);
        	tvEventType.setText(item.SmallClass);

        	TextView tvRemainTime = (TextView)view.findViewById(R.id.tvRemainTime);
        	// The remain-time view shows the record's creation time.
        	tvRemainTime.setText(item.CreateTime);
        	
        	// The placeholder replaces a null or empty description; the same rule applies to the
        	// address below.
        	String desc = BaseClassUtil.isNullOrEmptyString(item.Form.Desc)? "(无描述信息)" : item.Form.Desc;
        	TextView tvDesc = (TextView)view.findViewById(R.id.tvDesc);
        	tvDesc.setText(desc);
        	
        	String addr = BaseClassUtil.isNullOrEmptyString(item.Form.Addr)? "(无地址信息)" : item.Form.Addr;
        	TextView tvAddress = (TextView)view.findViewById(R.id.tvAddress);
        	tvAddress.setText(addr);
        		
        	final Button btnLocation = (Button)view.findViewById(R.id.btnLocation);
        	final TextView tvDistance = (TextView)view.findViewById(R.id.tvDistance);
        	

        	tvDistance.setVisibility(View.VISIBLE);
        	tvDistance.setText(item.Position);
        	
        	btnLocation.setVisibility(View.VISIBLE);
        
        	btnLocation.setOnClickListener(new View.OnClickListener()
        	{
				@Override
				public void onClick(View v) 
				{
					try
					{
						// A zero or negative longitude or latitude counts as no position, so a
						// toast is shown and nothing is sent to the map.
						if(item.Form.Lon <= 0 || item.Form.Lat <= 0)
						{
							Toast.makeText(activity, "没有取到坐标位置", Toast.LENGTH_SHORT).show();
							return;
						}
						
						String x = item.Form.Lon + "";
						String y = item.Form.Lat + "";
		    			// The point is "lon,lat", e.g. 120.5 and 36.7 give "120.5,36.7". It is
		    			// passed as both point arguments of the callback.
		    			String selectedPoint = x + "," + y;
		    			String layerType = "";
		    			// The layer string is built only when both values are positive, e.g.
		    			// LayerID 3 and GisCode 17 give "部件,3,17"; otherwise it stays empty.
		    			if(item.Form.LayerID > 0 && item.Form.GisCode > 0)
		    			{
		    				layerType = "部件," + item.Form.LayerID + "," + item.Form.GisCode;
		    			}
		    			
		    			ShowMapPointCallback callback = new ShowMapPointCallback(activity, 
		    					selectedPoint, 
		    					selectedPoint, 
		    					item.Form.Addr, 
		    					position, 
		    					layerType);
		    			// The callback is handed to the application's base map handler, which is
		    			// what displays the point.
		    			MyApplication.getInstance().sendToBaseMapHandle(callback);	
					} 
					catch (Exception e) 
					{
						e.printStackTrace();
					}
				}
        	});
            
        } catch(Exception ex) {
            ex.printStackTrace();
        }
        return view;
    }
}
