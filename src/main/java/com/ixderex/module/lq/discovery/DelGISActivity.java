/*
 * Lets the user pick a component on the map and submit a request to delete it. Each single tap
 * marks the point with a red dot and a cross, identifies the feature under it against the dynamic
 * service, and shows the tap coordinates and the last GPS fix. The `result` field links the tap
 * handler to the bottom button: onClick does nothing until an identify has stored a hit. When the
 * user confirms, a background task fetches an empty form from the flow server, fills it from the
 * feature's attributes, and posts it. On a successful transition it also stores a record for later
 * sending. Tap handling is only set up once onLayerLoaded has run, and onDestroy removes both the
 * listener and the cross layer.
 */
package com.ixderex.module.lq.discovery;

import android.graphics.Color;
import android.location.Location;
import android.os.Bundle;
import android.text.TextUtils;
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
import com.google.gson.Gson;
import com.ixderex.R;
import com.ixderex.common.util.Convert;
import com.ixderex.common.util.GisUtil;
import com.ixderex.common.util.NetUtil;
import com.ixderex.common.widget.fragment.OkCancelDialogFragment;
import com.ixderex.doinback.ReportInBackEntity;
import com.ixderex.entity.WkidType;
import com.ixderex.global.MyBaseTask;
import com.ixderex.module.gis.BaseArcGISActivity;
import com.ixderex.module.gis.MyIdentifyTask;
import com.ixderex.module.gps.GpsReceiver;
import com.ixderex.module.lq.common.PostResult;
import com.ixderex.module.lq.discoveryhistory.GisPropertyInfo;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import org.codehaus.jackson.map.ObjectMapper;

/**
 * 此类描述的是：删除部件
 */
public class DelGISActivity extends BaseArcGISActivity implements
		View.OnClickListener {
    /**
     * Set only by the identify callback and reset to null at the start of every tap, so a tap that
     * hits nothing leaves the delete button inert.
     */
    IdentifyResult result;
	TextView tvAddress1, tvAddress2;
	/**
	 * Stays -1 until the first tap adds the cross graphic; later taps move that same graphic for
	 * as long as crossID is greater than 0.
	 */
	int crossID = -1;
	/**
	 * Holds only the cross marker; it is added to the map in showCrossOnMap and removed again in
	 * onDestroy.
	 */
	GraphicsLayer crossLayer = new GraphicsLayer();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		findViewById(R.id.layoutBottomBar).setVisibility(View.VISIBLE);
		tvAddress1 = (TextView) findViewById(R.id.tvAddr1);
		tvAddress2 = (TextView) findViewById(R.id.tvAddr2);
		Toast.makeText(this, "请从地图点选需要删除的部件", Toast.LENGTH_SHORT).show();
		((TextView) findViewById(R.id.tvOk)).setText("删除");
		// The relabelled tvOk button is the only trigger for onClick and the delete flow.
		findViewById(R.id.tvOk).setOnClickListener(this);
	}

	@Override
	protected void onLayerLoaded() {
		super.onLayerLoaded();
		// Tap handling is wired here rather than in onCreate because the identify layer list is
		// read from the map's currently visible layers.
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
		// Scales a 10-pixel tolerance from the 96 DPI baseline to the screen, e.g. densityDpi 480
		// gives 480 / 96 * 10 = 50, so the hit area keeps roughly the same physical size.
		int tolerance = (int) (getResources().getDisplayMetrics().densityDpi / 96d * 10);
		params.setTolerance(tolerance);
		params.setDPI(96);
		// The visible-layer list is captured once here, so layers toggled later are not reflected
		// in identify requests.
		params.setLayers(GisUtil.getVisibilityLayerIds(mapView));
		params.setLayerMode(1);
		mapView.setOnSingleTapListener(new OnSingleTapListener() {
			@Override
			public void onSingleTap(float x, float y) {
				Point mapPoint = mapView.toMapPoint(x, y);
				mapView.getCallout().hide();
				// Cleared before the asynchronous identify starts, so a press during the request
				// cannot act on the previously identified feature.
				result = null;
				// 绘制一个标记层和对应的位置
				graphicsLayer.removeAll();
				Graphic graphic = new Graphic(mapPoint,
						new SimpleMarkerSymbol(Color.RED, 10,
								SimpleMarkerSymbol.STYLE.CIRCLE));
				graphicsLayer.addGraphic(graphic);

				// Geometry, view size and extent are refreshed on each tap because the user may
				// have panned or zoomed since the last one.
				params.setGeometry(mapPoint);
				params.setSpatialReference(mapView.getSpatialReference());
				params.setMapHeight(mapView.getHeight());
				params.setMapWidth(mapView.getWidth());
				Envelope extent = new Envelope();
				mapView.getExtent().queryEnvelope(extent);
				params.setMapExtent(extent);

				// Runs asynchronously, so the cross and address text below are updated before the
				// identify answer arrives.
				MyIdentifyTask task = new MyIdentifyTask(mapPoint) {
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
							// Only the first hit is kept. An empty or null answer returns early
							// and leaves no feature to delete (the tap cleared the previous one).
							result = results[0];
							GisUtil.showGisAttrCallout(mapView, result);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				};
				task.execute(params);

				// Reuses the one cross graphic; only the first tap creates it and tags it with
				// who=cross.
				if (crossID > 0) {
					crossLayer.updateGraphic(crossID, mapPoint);
				} else {
					Map<String, Object> attributes = new LinkedHashMap<String, Object>();
					attributes.put("who", "cross");
					PictureMarkerSymbol crossSymbol = new PictureMarkerSymbol(
							DelGISActivity.this, getResources().getDrawable(
									R.drawable.cross_h));
					Graphic cross = new Graphic(mapPoint, crossSymbol);
					crossID = crossLayer.addGraphic(cross);
					crossLayer.updateGraphic(crossID, attributes);
				}
				// 设置当前的位置信息
				double x1 = Convert.FormatDouble(mapPoint.getX());
				double y1 = Convert.FormatDouble(mapPoint.getY());
				tvAddress1.setText("X:" + x1 + ",Y:" + y1);
				Location loc = GpsReceiver.getInstance().getLastLocalLocation()
						.getLocation();
				if (loc != null) {
					double x2 = Convert.FormatDouble(loc.getLongitude());
					double y2 = Convert.FormatDouble(loc.getLatitude());
					double accuracy = Convert.FormatDouble(loc.getAccuracy());
					tvAddress2
							.setText("经度：" + x2 + ",纬度:" + y2 + ",精度:" + accuracy);
				} else {
					tvAddress2.setText("经度：-,纬度:-,精度:-");
				}
			}
		});
	}

	@Override
	public void onClick(View v) {
		// Nothing to delete until an identify has returned at least one hit.
		if (result == null) {
			return;
		}
		String featureId = result.getAttributes().get("featureId").toString();
		String msg = "是否确定删除编号为:[" + featureId + "]的[" + result.getLayerName()
				+ "]?删除后无法恢复!";
		// The work runs only on the right button; dismissing the dialog leaves the selection
		// unchanged.
		OkCancelDialogFragment dialog = new OkCancelDialogFragment(msg);
		dialog.setOnRightButtonClickListener(new OkCancelDialogFragment.OnRightButtonClickListener() {
			public void onRightButtonClick(View v) {
				new MyBaseTask<String, Integer, PostResult>(DelGISActivity.this) {
					protected PostResult doInBackground(String... arg0) {
						PostResult postResult = new PostResult();
						try {
							// The first request fetches an empty form template for the flow; its
							// keys decide which fields are sent.
							String url = baseURL
									+ "/Case/FlowServer/"
									+ 41030000
									+ "/createEmptyForm?" + NetUtil.getToken();
							String json = NetUtil.executeHttpGet(url);
							// 将获取的内容转换成Map进行上报
							ObjectMapper mapper = new ObjectMapper();
							Map<String, Object> form = mapper.readValue(json,
									Map.class);
							Map<String, Object> attributes = result.getAttributes();
							// Copies only the attributes whose keys already exist in the template,
							// e.g. form {a, b} with attributes {a:1, c:2} yields {a:1, b: template
							// value}.
							for (String key : form.keySet()) {
								if (attributes.containsKey(key)) {
									form.put(key, attributes.get(key));
								}
							}
							// These fixed fields are written after the copy, so they win even if
							// the feature has attributes with the same names.
							form.put("变更类型", "删除");
							form.put("flow_definition_id",
									41030000);
							form.put("component_feature_id", result
									.getAttributes().get("featureId")
									.toString());
							// The geometry is reduced to one x,y point, whose string values are
							// reused below for the WGS84 conversion.
							Point pt = GisUtil.getCenter(result.getGeometry());
							String paramCoord[] = new String[] {
									String.valueOf(pt.getX()),
									String.valueOf(pt.getY()) };
							// Hand-built geometry JSON with z fixed to 0 and the wkid taken from
							// WkidType.
							form.put("component_geometry", "{\"x\":"
									+ paramCoord[0] + ",\"y\":"
									+ paramCoord[1]
									+ ",\"z\":0,\"spatialReference\":{\"wkid\":"
									+ WkidType.wkid.value()
									+ ",\"latestWkid\":0}}");
							// 1.拼接参数
							Map<String, Object> formMap = new HashMap<String, Object>();
							formMap.put("caption", "删除");
							formMap.put("form", form);
							String sendData = mapper
									.writeValueAsString(formMap);
							// `url` now points at launchThenApply, and the queued record below
							// receives this URL.
							url = baseURL + "/Case/FlowServer/"
									+ 41030000
									+ "/launchThenApply?"
									+ NetUtil.getToken();
							// 2.开始上报
							json = NetUtil.executeHttpPost(url, sendData);
							// 更新上报状态
							if (TextUtils.isEmpty(json))
								throw new Exception("上报失败");
							// An empty reply is turned into an exception above so that it fails
							// through the same catch path as network errors.
							postResult = new Gson().fromJson(json, PostResult.class);
							// The background record is stored only when the server reports a
							// transition; otherwise the parsed result is returned as it stands.
							if (postResult.transition) {
								Point wgs84Point = WkidType.convertToWGS84(
										paramCoord[0] + "," + paramCoord[1]);
								String wgs84 = wgs84Point.getX()
										+ ","
										+ wgs84Point.getY();
								// 3.上报成功再执行推盘接口
								GisPropertyInfo info = GisPropertyInfo
										.convertForAddOrDel(form, wgs84);
								String infoJson = new Gson().toJson(info);
								// Each confirmed delete is stored with a fresh random UUID,
								// holding the form converted with the WGS84 coordinates.
								ReportInBackEntity record = new ReportInBackEntity(
										infoJson,
										userID,
										1, url,
										UUID.randomUUID().toString(), "部件删除",
										"", "");
								record.insert();
							}
						} catch (Exception e) {
							e.printStackTrace();
							// Any exception becomes a failed PostResult carrying the exception
							// message, so onSuccess always receives a result object.
							postResult.transition = false;
							postResult.message = e.getMessage();
						}
						return postResult;
					}

					// On success the screen closes; on failure it stays open with the selection
					// kept, so the user can press delete again.
					protected void onSuccess(PostResult result) {
						if (result.transition) {
							Toast.makeText(context, "上报成功", Toast.LENGTH_SHORT)
									.show();
							onBackPressed();
						} else {
							Toast.makeText(context, "上报失败", Toast.LENGTH_SHORT)
									.show();
						}
					};
				}.myExecute();

			}
		});
		dialog.show(getSupportFragmentManager(), "");
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Detaches the tap listener and removes the cross layer so that the shared map view keeps
		// nothing from this screen.
		mapView.setOnSingleTapListener(null);
		crossLayer.removeAll();
		mapView.removeLayer(crossLayer);
	}

}
