/*
 * Shows today's cases of one workflow on an ArcGIS map, fetched ten per page, drawing each case
 * that has a coordinate as a marker chosen by its level. Once the base layers load, onLayerLoaded
 * creates a fresh case layer, clears caseList and starts a background task. That task fetches the
 * total count once and then a page. onSuccess appends the page to caseList, refreshes the list
 * fragment's adapter, adds markers and updates the shown/total text. The load-more button advances
 * pageIndex, other bottom-bar clicks show or create the list fragment, and tapping a marker opens
 * that case's detail by matching instanceId.
 */
package com.ixderex.module.lqboss.todaycase;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.esri.android.map.GraphicsLayer;
import com.esri.android.map.event.OnSingleTapListener;
import com.esri.core.geometry.Point;
import com.esri.core.map.Graphic;
import com.esri.core.symbol.PictureMarkerSymbol;
import com.esri.core.symbol.TextSymbol;
import com.google.gson.Gson;
import com.ixderex.R;
import com.ixderex.common.util.BaseClassUtil;
import com.ixderex.common.util.GisUtil;
import com.ixderex.common.util.NetUtil;
import com.ixderex.config.ServerConnectConfig;
import com.ixderex.entity.Dot;
import com.ixderex.entity.ResultData;
import com.ixderex.entity.WkidType;
import com.ixderex.global.MyBaseTask;
import com.ixderex.module.gis.BaseArcGISActivity;
import com.ixderex.module.lq.caseowner.CaseOwnerDetailActivity;
import com.ixderex.module.lq.common.CaseInfo;
import com.ixderex.module.lqboss.worker.WorkerInfo;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Map;

import org.codehaus.jackson.map.ObjectMapper;

/***
 * 今日案件，界面
 */
public class TodayCaseOnMapActivity extends BaseArcGISActivity implements View.OnClickListener {

	GraphicsLayer caseLayer = null;
	/**
	 * Shared by reference with TodayCaseListFragment, which reads it directly.
	 */
	ArrayList<CaseInfo> caseList = new ArrayList<CaseInfo>();
	TodayCaseListFragment fragment;
	
	//分页
	private int pageIndex =1 ;
	/**
	 * Total case count; stays 1000 until the first page task replaces it with the server's count.
	 */
	int total = 1000;
	/**
	 * Set false after the first count request and not reset in onLayerLoaded, so a reload keeps
	 * the earlier total.
	 */
	private boolean isFirst = true;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		findViewById(R.id.layoutBottomBar).setVisibility(View.VISIBLE);				
		getBaseLeftImageView().setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});		
		((TextView)findViewById(R.id.tvAddr1)).setText("当前显示-条，总数-条");
		((TextView)findViewById(R.id.tvAddr2)).setText("今日案件");
		((TextView)findViewById(R.id.tvOk)).setText("加载更多");
		findViewById(R.id.layoutBottomBar).setOnClickListener(this);
		findViewById(R.id.tvOk).setOnClickListener(this);
		findViewById(R.id.tvOther).setOnClickListener(this);
		
		findViewById(R.id.imageview_main_zoomfull).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				mapView.setExtent(getFullExtent());
				// Passing the threshold value 70 makes the text graphics visible after zooming to
				// the full extent.
				onExtentChanged(70);
			}
		});
	}
	

	
	@Override
	protected void onExtentChanged() {
		onExtentChanged(mapView.getResolution());
	}
	
	private void onExtentChanged(double resolution) {
		try {
			if(caseLayer == null || caseLayer.getGraphicIDs() == null) return;
			for(int id : caseLayer.getGraphicIDs()){
				if(caseLayer.getGraphic(id).getSymbol() instanceof TextSymbol){
					// Text graphics show only at resolution 70 or finer: 50 shows them, 100 hides
					// them.
					caseLayer.setGraphicVisible(id, resolution<=70);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	
	@Override
	protected void onLayerLoaded() {
		super.onLayerLoaded();
		
		// A fresh case layer and an empty caseList mean a layer reload does not duplicate markers;
		// the reload starts again from the first page.
		graphicsLayer.removeAll();
		caseLayer = new GraphicsLayer();
		mapView.addLayer(caseLayer);
		
		caseList.clear();
		pageIndex = 1;
		showCasesOnMap();
		
		mapView.setOnSingleTapListener(new OnSingleTapListener() {
			
			@Override
			public void onSingleTap(float x, float y) {
				try {
					// Looks within 10 pixels of the tap and takes at most one graphic.
					int[] graphicIDs = caseLayer.getGraphicIDs(x, y, 10, 1);
					if(graphicIDs == null || graphicIDs.length==0) return;
					
					// The index attribute holds the case's instanceId, set in onSuccess; the loop
					// below keeps the last case with that id.
					long instanceId = (Long)caseLayer.getGraphic(graphicIDs[0]).getAttributeValue("index");
					CaseInfo info = null;
					for(CaseInfo caseInfo : caseList){
						if(caseInfo.instanceId == instanceId) {
							info = caseInfo;
						}
					}
					
					if(info == null) return;
					
					Intent intent = new Intent(TodayCaseOnMapActivity.this,CaseOwnerDetailActivity.class);
					intent.putExtra("caseInfo", info);
					intent.putExtra("from", "bossView");
					TodayCaseOnMapActivity.this.startActivityForResult(intent, 0);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}
	/***
	 * 获取今日案件总数，失败时返回1000
	 */
	private int getTotalCount() {
		try {
			//时间采用UTC的格式
			String url = ServerConnectConfig.getInstance().getBaseServerPath()+"/Case/FlowServer/instances/query?flowId=41010100"+
						"&time="+Uri.encode(BaseClassUtil.getTodayUTCTimes())+
						"&returnCountOnly=true"+"&"+NetUtil.getToken();
			String json=NetUtil.executeHttpGet(url);
			Map map=new ObjectMapper().readValue(json, Map.class);
			// Reads the count field of the returnCountOnly reply; any failure falls through to the
			// 1000 below, which lets load-more run for up to 100 pages.
			return Integer.valueOf(map.get("count").toString());
		} catch (Exception e) {
			e.printStackTrace();
	   }
		return 1000;
	}
	
	private void showCasesOnMap(String... params){
		
		final MyBaseTask<String, Integer, ResultData<CaseInfo>> task = new MyBaseTask<String, Integer, ResultData<CaseInfo>>(this){
			@Override
			protected ResultData<CaseInfo> doInBackground(String... params) {				
				
				ResultData<CaseInfo> ret = new ResultData<CaseInfo>();
				try {	
					if (isFirst) {
						total = getTotalCount();
						isFirst = false;
					}
					// A non-positive total is turned into the failure result by the catch below,
					// so no page is requested.
					if(total<=0){
						throw new Exception("没有获取到数据");
					}
					//时间采用UTC的格式
					String url = baseURL+"/Case/FlowServer/instances/query?pageIndex="+pageIndex+
							"&pageSize="+10+"&order="+Uri.encode("上报时间")+"&desc=true&time="+Uri.encode(BaseClassUtil.getTodayUTCTimes())+
							"&flowId=41010100&"+NetUtil.getToken();
					
					// The request asks for page pageIndex of 10 cases from today's UTC time,
					// newest report first.
					String json=NetUtil.executeHttpGet(url);
					CaseInfo[] items = new Gson().fromJson(json, CaseInfo[].class);
					
					if(items != null){
						
						for(CaseInfo item : items){
							double x = item.form.Lon;
							double y = item.form.Lat;
							// Cases with a zero or negative coordinate keep an empty position;
							// they are still added to the list but get no marker.
							if( (x<=0 || y<=0)) continue;
							
							// Converts "lon,lat" from WGS84 to map coordinates and stores them as
							// "x,y" for the marker and the list.
							Point point = WkidType.convertFromWGS84(x+","+y);
							item.position = ""+point.getX()+","+point.getY();
						}						
						ret.DataList.addAll(Arrays.asList(items));						
					}
					
					ret.ResultCode = 200;
					ret.ResultMessage = "获取数据成功";
				} catch (Exception e) {
					ret.ResultCode = -200;
					ret.ResultMessage = "没有获取到数据";
				}
				return ret;
			}
			
			@Override
			protected void onSuccess(ResultData<CaseInfo> ret) {
				try {
					
					if(ret.ResultCode<0){
						Toast.makeText(context, ret.ResultMessage, Toast.LENGTH_SHORT).show();
						// A failed "load more" page is asked for again on the next tap.
						if(pageIndex > 1) pageIndex--;
						return;
					}
					
					// Appended to the shared list, so the list fragment sees all loaded pages once
					// its adapter is told.
					caseList.addAll(ret.DataList);
					// The fragment is null until the list is first opened, and on creation it
					// reads caseList itself.
					if(fragment != null && fragment.adapter != null) fragment.adapter.notifyDataSetChanged();
					for(CaseInfo info : ret.DataList){
						if(TextUtils.isEmpty(info.position)) continue;
						String level = info.form.Level;
						Map<String,Object> graphicAttrs = new LinkedHashMap<String,Object>();
						graphicAttrs.put("index", info.instanceId);
						
						// Levels other than the three named ones keep the level0 icon.
						int res = R.drawable.icon_case_level0;
						switch (level) {
							case "一般案件":
								res = R.drawable.icon_case_level0;
								break;
							case "紧急案件":
								res = R.drawable.icon_case_level1;
								break;
							case "特急案件":
								res = R.drawable.icon_case_level2;
								break;
							default:
								break;
						}
						PictureMarkerSymbol pms = new PictureMarkerSymbol(context, getResources().getDrawable(res));
						// Shifts the icon by half its height so its bottom, not its centre, sits
						// on the case point.
						pms.setOffsetY(pms.getHeight()/2);
					
						
						Dot dot = GisUtil.convertDot(info.position);
						Point point = new Point(dot.x, dot.y);

						Graphic graphic = new Graphic(point, pms);
						int graphicId = caseLayer.addGraphic(graphic);
						// The attributes are attached after adding, and the tap handler reads
						// index back from them.
						caseLayer.updateGraphic(graphicId, graphicAttrs);
						
					}
					
					((TextView)findViewById(R.id.tvAddr1)).setText("当前显示"+caseList.size()+"条，总数"+total+"条");
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		};
		task.myExecute(params);
	}

	@Override
	public void onClick(View v) {
		
		
		if(v.getId() == R.id.tvOk){			
			
			// With 10 per page, pageIndex 3 and total 25 give 30 >= 25, so nothing more loads;
			// pageIndex 2 gives 20 < 25, so page 3 is fetched.
			if(pageIndex*10>=total){//当前页*每页10条>=总条数
				Toast.makeText(this, "没有更多了", Toast.LENGTH_SHORT).show();
			}else{//还有多条
				pageIndex++;				
				showCasesOnMap();
			}		
		}else{
			// Any click other than tvOk creates the list fragment once and afterwards only shows
			// it again.
			if(fragment == null){
				fragment = new TodayCaseListFragment();
				addFragment(fragment);
			}else{
				getSupportFragmentManager().beginTransaction().show(fragment).commitAllowingStateLoss();
			}
		}
	}
	

	@Override
	public void onBackPressed() {
		// Back first hides a visible list fragment and only leaves the screen when none is
		// showing.
		if(fragment != null && !fragment.isHidden()){
			getSupportFragmentManager().beginTransaction().hide(fragment).commitAllowingStateLoss();
		}else{
			this.onCustomBack();
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		
		// A 201 result carrying a worker centres the map on that worker's point; other results go
		// to the superclass.
		if(resultCode == 201 && data.hasExtra("worker")){
			
			WorkerInfo worker = data.getParcelableExtra("worker");
			mapView.centerAt(worker.getPoint(), true);
			
		}else{
			super.onActivityResult(requestCode, resultCode, data);
		}
	}
	
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// caseLayer is null if the layers never loaded.
		if(caseLayer != null){
			caseLayer.removeAll();
			mapView.removeLayer(caseLayer);
		}
	}
}
