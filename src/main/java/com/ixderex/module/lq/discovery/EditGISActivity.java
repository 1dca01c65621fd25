/*
 * Lets the user pick a point component on the map, optionally choose a new position for it, and
 * then open EditElementActivity. The isMovePosition counter drives two phases. While it is 0, each
 * tap identifies the feature under it, the same way the delete screen does. The first button press
 * locks the selected point feature and sets the counter to 1. From then on, taps only move the
 * cross and raise the counter. The second press passes the feature and either the tapped point or
 * the feature's own coordinates. When request 888 returns, the screen closes.
 */
package com.ixderex.module.lq.discovery;

import android.content.Intent;
import android.graphics.Color;
import android.location.Location;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.esri.android.map.GraphicsLayer;
import com.esri.android.map.event.OnSingleTapListener;
import com.esri.core.geometry.Envelope;
import com.esri.core.geometry.Point;
import com.esri.core.map.Graphic;
import com.esri.core.symbol.PictureMarkerSymbol;
import com.esri.core.symbol.SimpleMarkerSymbol;
import com.esri.core.tasks.identify.IdentifyParameters;
import com.esri.core.tasks.identify.IdentifyResult;
import com.esri.core.tasks.identify.IdentifyTask;
import com.ixderex.R;
import com.ixderex.common.util.Convert;
import com.ixderex.common.util.GisUtil;
import com.ixderex.module.gis.BaseArcGISActivity;
import com.ixderex.module.gis.MyIdentifyTask;
import com.ixderex.module.gps.GpsReceiver;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 此类描述的是：修改部件
 */
public class EditGISActivity extends BaseArcGISActivity implements
		View.OnClickListener {
	/**
	 * The last tapped map point, overwritten in both phases; it becomes the new position when the
	 * feature has been moved.
	 */
	Point point;
	IdentifyResult result;
	TextView tvAddress1, tvAddress2;
	int crossID = -1;
	GraphicsLayer crossLayer = new GraphicsLayer();
	//默认为0, 用于判断用户是否修改过点位
	int isMovePosition = 0;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		findViewById(R.id.layoutBottomBar).setVisibility(View.VISIBLE);
		tvAddress1 = (TextView) findViewById(R.id.tvAddr1);
		tvAddress2 = (TextView) findViewById(R.id.tvAddr2);
		Toast.makeText(this, "请从地图点选需要编辑的部件", Toast.LENGTH_SHORT).show();
		((TextView) findViewById(R.id.tvOk)).setText("选定");
		findViewById(R.id.tvOk).setOnClickListener(this);
	}

	@Override
	protected void onLayerLoaded() {
		super.onLayerLoaded();
		showCrossOnMap();
	}

	IdentifyParameters params;

	/** 选点上图 */
	private void showCrossOnMap() {
		graphicsLayer.removeAll();
		mapView.addLayer(crossLayer);
		findViewById(R.id.mapviewLocate).performClick();
		// Set up identify parameters
		params = new IdentifyParameters();
		// Scales a 10-pixel tolerance at 96 DPI to the screen density, e.g. densityDpi 320 gives
		// 33 pixels after truncation.
		int tolerance = (int) (getResources().getDisplayMetrics().densityDpi / 96d * 10);
		params.setTolerance(tolerance);
		params.setDPI(96);
		params.setLayers(GisUtil.getVisibilityLayerIds(mapView));
		params.setLayerMode(1);
		// 如果第一次点选了部件，那么第二次就可以选点更好部件位置啦！
		mapView.setOnSingleTapListener(new OnSingleTapListener() {
			@Override
			public void onSingleTap(float x, float y) {

				point = mapView.toMapPoint(x, y);
				// While selecting, each tap re-identifies, but `result` is not cleared first, so a
				// tap that hits nothing keeps the previously found feature.
				if (isMovePosition == 0) {
					mapView.getCallout().hide();
					// 绘制一个标记层和对应的位置
					graphicsLayer.removeAll();
					Graphic graphic = new Graphic(point,
							new SimpleMarkerSymbol(Color.RED, 10,
									SimpleMarkerSymbol.STYLE.CIRCLE));
					graphicsLayer.addGraphic(graphic);

					params.setGeometry(point);
					params.setSpatialReference(mapView.getSpatialReference());
					params.setMapHeight(mapView.getHeight());
					params.setMapWidth(mapView.getWidth());
					Envelope extent = new Envelope();
					mapView.getExtent().queryEnvelope(extent);
					params.setMapExtent(extent);

					MyIdentifyTask task = new MyIdentifyTask(point) {
						@Override
						protected void onPreExecute() {
							mIdentifyTask = new IdentifyTask(dynamicURL, credentials);
						}

						@Override
						protected void onPostExecute(IdentifyResult[] results) {
							try {
								if (results == null || results.length == 0) {
									return;
								}
								result = results[0];
								GisUtil.showGisAttrCallout(mapView, result);
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					};
					task.execute(params);
				} else {
					// After locking, taps skip identify, so `result` stays fixed and only the
					// counter and the cross change.
					isMovePosition ++;
				}

				// The cross follows every tap in both phases, marking the selected or the intended
				// new position.
				if (crossID > 0) {
					crossLayer.updateGraphic(crossID, point);
				} else {
					Map<String, Object> attributes = new LinkedHashMap<String, Object>();
					attributes.put("who", "cross");
					PictureMarkerSymbol crossSymbol = new PictureMarkerSymbol(
							EditGISActivity.this, getResources().getDrawable(
									R.drawable.cross_h));
					Graphic cross = new Graphic(point, crossSymbol);
					crossID = crossLayer.addGraphic(cross);
					crossLayer.updateGraphic(crossID, attributes);
				}
				// 设置当前的位置信息
				double x1 = Convert.FormatDouble(point.getX());
				double y1 = Convert.FormatDouble(point.getY());
				tvAddress1.setText("X:" + x1 + ",Y:" + y1);
				Location loc = GpsReceiver.getInstance().getLastLocalLocation()
						.getLocation();
				if (loc != null) {
					double x2 = Convert.FormatDouble(loc.getLongitude());
					double y2 = Convert.FormatDouble(loc.getLatitude());
					double accuracy = Convert.FormatDouble(loc.getAccuracy());
					tvAddress2.setText("经度：" + x2 + ",纬度:" + y2 + ",精度:" + accuracy);
				} else {
					tvAddress2.setText("经度：-,纬度:-,精度:-");
				}
			}
		});
	}

	@Override
	public void onClick(View v) {
		// Only point features are accepted, because the coordinates passed below come from casting
		// the geometry to Point.
		if (result == null || !(result.getGeometry() instanceof Point)) {
			return;
		}
		// The first press only locks the current feature and relabels the button; it does not
		// leave the screen.
		if (isMovePosition == 0) {
			Toast.makeText(this, "已选定部件，可点选地图移动部件坐标", Toast.LENGTH_SHORT).show();
			((TextView) findViewById(R.id.tvOk)).setText("编辑");
			isMovePosition ++;
			return;
		}
		//进入编辑要素的界面
		Intent intent = new Intent(this, EditElementActivity.class);
		// A count above 1 means the user tapped after locking, so the tapped point is sent.
		// Otherwise the feature's own coordinates are sent, e.g. a feature at (100, 200) gives
		// "100.0,200.0".
		if (isMovePosition > 1) {
			intent.putExtra("isMovePosition", true);
			intent.putExtra("xy", point.getX() + "," + point.getY());
		}else {
			intent.putExtra("isMovePosition", false);
			intent.putExtra("xy", ((Point)result.getGeometry()).getX() + "," + ((Point)result.getGeometry()).getY());
		}
		intent.putExtra("result", result);
		// Request code 888 is the one onActivityResult checks.
		startActivityForResult(intent, 888);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The result code is ignored, so this screen closes whether the edit was saved or
		// cancelled.
		switch (requestCode) {
		case 888:
			onBackPressed();
			break;
		default:
			break;
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Removes the tap listener and the cross layer from the map view when the screen is
		// destroyed.
		mapView.setOnSingleTapListener(null);
		crossLayer.removeAll();
		mapView.removeLayer(crossLayer);
	}

}
