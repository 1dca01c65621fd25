/*
 * Shows one or more given locations on the map and returns to the caller without changing
 * anything. The constructor brings the map frame forward. onOptionsItemSelected hides the toolbar,
 * fills the bottom labels with title and text, and disables map taps. When loc is set, it converts
 * the ";"-separated entries to map points, centers on them and drops markers. For a single point
 * whose tag starts with "部件,", it fetches that feature from the server and shows its attributes in
 * a callout, falling back to a plain marker.
 */
package com.ixderex.module.gis.toolbar;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.esri.core.geometry.MultiPoint;
import com.esri.core.geometry.Point;
import com.esri.core.map.Graphic;
import com.esri.core.symbol.PictureMarkerSymbol;
import com.ixderex.MyApplication;
import com.ixderex.R;
import com.ixderex.common.util.GisUtil;
import com.ixderex.common.util.NetUtil;
import com.ixderex.config.ServerConnectConfig;
import com.ixderex.entity.WkidType;
import com.ixderex.global.MyBaseTask;
import com.ixderex.module.gis.ArcGISFrame;

import java.util.Map;

import org.codehaus.jackson.JsonFactory;
import org.codehaus.jackson.JsonParser;

/**
 * 地图查看点
 * 
 */
public class ShowPointMapMenu extends BaseMapMenu {
	private Context context;
	/**
	 * One or more WGS84 locations separated by ";"; an empty value or a bare "," shows no point.
	 */
	private String loc;
	/**
	 * title and text are shown as given in the two bottom labels.
	 */
	private String title;
	private String text;

	/**
	 * Brings the map frame's activity forward with REORDER_TO_FRONT; failures are only printed.
	 */
	public ShowPointMapMenu(ArcGISFrame arcGISFrame, Context context,
			String loc, String title, String text, String tag) {
		super(arcGISFrame);
		try {
			this.context = context;
			this.loc = loc;
			this.title = title;
			this.text = text;
			this.tag = tag;

			Intent intent = new Intent(context, arcGISFrame.getClass());
			intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
			context.startActivity(intent);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public View initTitleView() {
		View titleView = LayoutInflater.from(arcGISFrame).inflate(
				R.layout.main_actionbar, null);
		TextView tvTitle = (TextView) titleView
				.findViewById(R.id.baseActionBarTextView);
		tvTitle.setText("地图定位");
		View ivBack = titleView
				.findViewById(R.id.baseActionBarImageView);
		ivBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				backActivity();
			}
		});
		return titleView;
	}

	@Override
	public boolean onBackPressed() {
		backActivity();
		return true;
	}

	/**
	 * For a single point, a value such as "部件,3,125" supplies the layer id (3) and feature id
	 * (125) used in the FeatureServer query.
	 */
	private String tag;
	/**
	 * Marker for the last point built. The component lookup adds it only when the feature can't be
	 * fetched.
	 */
	private Graphic icon;

	@Override
	public boolean onOptionsItemSelected() {
		try {
			if (MyApplication.isLinQuanApp(context)) {
				arcGISFrame.findViewById(R.id.mapViewMode).setVisibility(
						View.GONE);
			}
			arcGISFrame.findViewById(R.id.layoutMapToolbar).setVisibility(
					View.GONE);
			arcGISFrame.findViewById(R.id.layoutBottomBar).setVisibility(
					View.VISIBLE);
			// 如果有点位信息，定位到点位
			if (!TextUtils.isEmpty(loc) && !loc.equals(",")) {
				// Each ";"-separated entry is converted in the background, so "a;b" yields a
				// two-point MultiPoint.
				new MyBaseTask<String, Integer, MultiPoint>(arcGISFrame) {
					@Override
					protected MultiPoint doInBackground(String... params) {
						MultiPoint pointGeometry = new MultiPoint();
						for (String l : params) {
							Point point = WkidType.convertFromWGS84(l);
							pointGeometry.add(point);
						}
						return pointGeometry;
					}

					@Override
					protected void onSuccess(MultiPoint points) {
						try {
							// The map centers on GisUtil's center of all points, without
							// animation, before the callout and graphics are cleared.
							Point center = GisUtil.getCenter(points);
							mapView.centerAt(center, false);
							mapView.getCallout().hide();
							arcGISFrame.graphicsLayer.removeAll();
							PictureMarkerSymbol symbol = new PictureMarkerSymbol(
									context, context.getResources()
											.getDrawable(R.drawable.icon_marker));
							symbol.setOffsetY(symbol.getHeight() / 2.0f);
							// Several points get one marker each; a single point may instead get a
							// feature callout.
							if (points.getPointCount() > 1) {
								for (int i = 0; i < points.getPointCount(); i++) {
									icon = new Graphic(points.getPoint(i),
											symbol);
									arcGISFrame.graphicsLayer.addGraphic(icon);
								}
							} else {
								icon = new Graphic(points.getPoint(0), symbol);
								if (!TextUtils.isEmpty(tag)
										&& tag.startsWith("部件,")) {
									// tags[0] is the "部件" prefix, while tags[1] and tags[2] become
									// params[1] and params[2] of the request.
									final String[] tags = tag.split(",");
									new MyBaseTask<String, Integer, Graphic>(
											arcGISFrame) {
										@Override
										protected Graphic doInBackground(
												String... params) {
											try {
												// With tag "部件,3,125" the URL is
												// <base>/UrbanManagement/FeatureServer/3/125?returnZ=true&outSR=<map
												// wkid>&<token query>.
												String compUrl = ServerConnectConfig
														.getInstance()
														.getBaseServerPath()
														+ "/UrbanManagement/FeatureServer/"
														+ params[1]
														+ "/"
														+ params[2]
														+ "?returnZ=true&outSR="
														+ WkidType.wkid.value()
														+ "&"
														+ NetUtil.getToken();
												String compStr = NetUtil
														.executeHttpGet(compUrl);
												JsonFactory jsonFactory = new JsonFactory();
												JsonParser jsonParser = jsonFactory
														.createJsonParser(compStr);
												// Moves the parser onto the opening token, where
												// Graphic.fromJson starts reading.
												jsonParser.nextToken();
												Graphic graphic = Graphic
														.fromJson(jsonParser);
												// A feature without geometry yields null, like any
												// caught error, so the plain marker is drawn
												// instead.
												if (graphic.getGeometry() == null) {
													return null;
												}
												Map<String, Object> attr = graphic
														.getAttributes();
												// The layer id and a layer-name entry are added to
												// the attributes, and the graphic is rebuilt with no
												// symbol for the callout.
												attr.put("$layerId$", params[1]);
												attr.put("$图层名称$", "Component");
												return new Graphic(
														graphic.getGeometry(),
														null, attr);
											} catch (Exception e) {
												e.printStackTrace();
												return null;
											}
										}

										@Override
										protected void onSuccess(
												Graphic graphic) {
											try {
												// On success the callout replaces the marker; on
												// null, the marker built above is added.
												if (graphic == null) {
													arcGISFrame.graphicsLayer
															.addGraphic(icon);
												} else {
													GisUtil.showGisAttrCallout(
															mapView, graphic);
												}
											} catch (Exception e) {
												e.printStackTrace();
											}
										}
									}.myExecute(tags);
								} else {
									arcGISFrame.graphicsLayer.addGraphic(icon);
								}
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}.myExecute(loc.split(";"));
			}

			// init
			TextView tvAddr1 = (TextView) arcGISFrame
					.findViewById(R.id.tvAddr1);
			tvAddr1.setText(title);
			TextView tvAddr2 = (TextView) arcGISFrame
					.findViewById(R.id.tvAddr2);
			tvAddr2.setText(text);
			TextView tvOK = (TextView) arcGISFrame.findViewById(R.id.tvOk);
			tvOK.setText("返回");

			// 点击返回
			arcGISFrame.findViewById(R.id.tvOk).setOnClickListener(
					new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							onBackPressed();
						}
					});
			// 地图事件
			mapView.setOnSingleTapListener(null);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}

	/**
	 * Returns to the caller with its own intent, extras untouched, reordered to the front; context
	 * must be an Activity.
	 */
	private void backActivity() {
		try {
			Intent backIntent = ((Activity) context).getIntent();
			backIntent.setClass(arcGISFrame, context.getClass());
			backIntent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
			arcGISFrame.startActivity(backIntent);
			arcGISFrame.resetMenuFunction();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
