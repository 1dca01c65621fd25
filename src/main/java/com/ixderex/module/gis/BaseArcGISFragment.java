/*
 * Fragment form of the same map screen: onCreateView inflates the map layout, creates token
 * credentials, then builds base, dynamic and graphics layers in a fresh MapView and wires the
 * zoom, full-extent, clear, locate and base-map buttons. Once the dynamic layer initializes,
 * onLayerLoaded stores the coordinate system in WkidType.wkid, projects the full extent in a
 * background task when the base map is not the server's tiled layer, and fits the map to it.
 * Subclasses override onExtentChanged and set menu; back presses are consumed while menu is
 * non-empty.
 */
package com.ixderex.module.gis;

import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.esri.android.map.GraphicsLayer;
import com.esri.android.map.MapView;
import com.esri.android.map.TiledServiceLayer;
import com.esri.android.map.ags.ArcGISDynamicMapServiceLayer;
import com.esri.android.map.ags.ArcGISTiledMapServiceLayer;
import com.esri.android.map.event.OnPanListener;
import com.esri.android.map.event.OnStatusChangedListener;
import com.esri.android.map.event.OnZoomListener;
import com.esri.core.geometry.Envelope;
import com.esri.core.geometry.Point;
import com.esri.core.io.UserCredentials;
import com.esri.core.map.Graphic;
import com.esri.core.symbol.PictureMarkerSymbol;
import com.ixderex.MyApplication;
import com.ixderex.R;
import com.ixderex.common.util.NetUtil;
import com.ixderex.common.widget.fragment.BackHandledFragment;
import com.ixderex.config.ServerConnectConfig;
import com.ixderex.entity.WkidType;
import com.ixderex.global.MyBaseTask;
import com.ixderex.module.gps.GpsReceiver;

import java.util.List;
import java.util.Map;

import org.codehaus.jackson.map.ObjectMapper;

public class BaseArcGISFragment extends BackHandledFragment {

	/**
	 * Non-empty while a sub-mode is active; onBackPressed clears it and reports the press as
	 * handled.
	 */
	String menu;

	public MapView mapView = null;
	TiledServiceLayer tiledServiceLayer;
	protected ArcGISDynamicMapServiceLayer dynamicMapServiceLayer;
	protected GraphicsLayer graphicsLayer = new GraphicsLayer();
	UserCredentials credentials;
	String dynamicURL;

	/**
	 * Extent used by the full-extent button; kept across base-map switches until the next
	 * onSuccess replaces it.
	 */
	Envelope fullExtent;

	/**
	 * Before the projection task finishes, this caches the dynamic layer's unprojected extent,
	 * which onSuccess later overwrites.
	 */
	protected Envelope getFullExtent() {
		if (fullExtent == null) {
			fullExtent = dynamicMapServiceLayer.getFullExtent();
		}
		return fullExtent;
	}

	protected void onLayerLoaded() {
		// CGCS2000 for the server's tiled layer, WebMercator for any other base map.
		WkidType.wkid = (tiledServiceLayer instanceof ArcGISTiledMapServiceLayer) ? WkidType.CGCS2000 : WkidType.WebMercator;

		final Envelope envelope = dynamicMapServiceLayer.getFullExtent();

		// getActivity() supplies the task's context, so the fragment must still be attached when
		// the layer initializes.
		new MyBaseTask<Envelope, Integer, Envelope>(getActivity()) {
			@Override
			protected Envelope doInBackground(Envelope... params) {
				// Kept as the unprojected extent if the request or parsing fails, so fitting the
				// map still works.
				Envelope result = params[0];
				try {
					// 非切片底图时，将全图范围投影到Web墨卡托(102100)
					if (tiledServiceLayer == null || !(tiledServiceLayer instanceof ArcGISTiledMapServiceLayer)) {
						// An extent from (0,0) to (10,20) becomes
						// {"geometryType":"Envelope","geometries":[{"xmin":0.0,"ymin":0.0,"xmax":10.0,"ymax":20.0}]},
						// sent URL-encoded with the layer's wkid as inSR.
						String envelopeJson = "{\"geometryType\":\"Envelope\",\"geometries\":[{"
								+ "\"xmin\":" + result.getXMin() + ",\"ymin\":" + result.getYMin() + ","
								+ "\"xmax\":" + result.getXMax() + ",\"ymax\":" + result.getYMax() + "}]}";

						String json = NetUtil.executeHttpGet(ServerConnectConfig.getInstance().getBaseServerPath()
								+ "/UrbanManagement/GeometryServer/project?geometries=" + Uri.encode(envelopeJson) + "&inSR=" + dynamicMapServiceLayer.getSpatialReference().getID() + "&outSR=102100&" + NetUtil.getToken());

						// Reads the first projected geometry; coordinates are parsed via toString
						// so integer or decimal JSON numbers both work.
						Map<String, List<Map<String, Object>>> projection = new ObjectMapper().readValue(json, Map.class);
						List<Map<String, Object>> geometries = projection.get("geometries");
						Map<String, Object> projected = geometries.get(0);
						result = new Envelope(Double.valueOf(projected.get("xmin").toString()),
								Double.valueOf(projected.get("ymin").toString()),
								Double.valueOf(projected.get("xmax").toString()),
								Double.valueOf(projected.get("ymax").toString()));
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				return result;
			}

			@Override
			protected void onSuccess(Envelope result) {
				fullExtent = result;
				mapView.setExtent(getFullExtent());
				// Lets users zoom 16 times further in than the layer allows, e.g. a max scale of
				// 1:1000 becomes 1:62.5.
				mapView.setMaxScale(mapView.getMaxScale() / 16.0);
			}

		}.myExecute(envelope);
	}

	ViewGroup layoutMap;

	/**
	 * Defers onExtentChanged by 500 ms on the map view's queue, after the full-extent and locate
	 * actions.
	 */
	private void delayChange() {
		mapView.postDelayed(new Runnable() {
			@Override
			public void run() {
				onExtentChanged();
			}
		}, 500);
	}

	/**
	 * Empty hook; fires after zoom ends, after a pan's pointer is lifted, and through delayChange.
	 */
	protected void onExtentChanged() {

	}

	/**
	 * Replaces any previous MapView with a new one in layoutMap, so listeners and graphics are
	 * rebuilt on every call; layers stack base map, dynamic layer, graphics from bottom to top.
	 * credentials must already be set.
	 */
	private void initLayers(String modeString) {
		if (mapView != null) {
			mapView.removeAll();
			mapView.recycle();
			layoutMap.removeView(mapView);
		}
		mapView = new MapView(getActivity());
		layoutMap.addView(mapView);

		mapView.setEsriLogoVisible(false);

		// Only the exact "卫星地图" string gives the satellite layer; anything else uses the server's
		// Substrate tiled service.
		if (modeString.equals("卫星地图")) {
			tiledServiceLayer = new GoogleSatelliteMapLayer();
		} else {
			String tiledURL = ServerConnectConfig.getInstance().getBaseServerPath() + "/Substrate/MapServer";
			tiledServiceLayer = new ArcGISTiledMapServiceLayer(tiledURL, credentials);
		}

		mapView.addLayer(tiledServiceLayer);

		dynamicURL = ServerConnectConfig.getInstance().getBaseServerPath() + "/UrbanManagement/MapServer";
		dynamicMapServiceLayer = new ArcGISDynamicMapServiceLayer(dynamicURL, null, credentials);

		// Only INITIALIZED triggers onLayerLoaded, once the new dynamic layer can report its
		// extent and spatial reference.
		OnStatusChangedListener listener = new OnStatusChangedListener() {
			@Override
			public void onStatusChanged(Object o, STATUS status) {
				if (status == STATUS.INITIALIZED) {
					onLayerLoaded();
				}
			}
		};
		dynamicMapServiceLayer.setOnStatusChangedListener(listener);

		mapView.addLayer(dynamicMapServiceLayer);

		// 加载GraphicsLayer
		graphicsLayer = new GraphicsLayer();
		mapView.addLayer(graphicsLayer);

		mapView.setOnZoomListener(new OnZoomListener() {
			@Override
			public void preAction(float v, float v1, double v2) {

			}

			@Override
			public void postAction(float v, float v1, double v2) {
				Log.d("Ting", "r:" + mapView.getResolution() + ",s:" + mapView.getScale());
				onExtentChanged();
			}
		});

		mapView.setOnPanListener(new OnPanListener() {
			@Override
			public void prePointerMove(float v, float v1, float v2, float v3) {

			}

			@Override
			public void postPointerMove(float v, float v1, float v2, float v3) {

			}

			@Override
			public void prePointerUp(float v, float v1, float v2, float v3) {

			}

			@Override
			public void postPointerUp(float v, float v1, float v2, float v3) {
				onExtentChanged();
			}
		});
	}

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

		// Created before initLayers, which passes them to both server layers.
		credentials = new UserCredentials();
		credentials.setAuthenticationType(UserCredentials.AuthenticationType.TOKEN);
		credentials.setUserToken(MyApplication.getInstance().getUserBean().Token, ServerConnectConfig.getInstance().getBaseServerPath());

		View v = inflater.inflate(R.layout.activity_arcgis, null);
		layoutMap = (ViewGroup) v.findViewById(R.id.layoutMap);

		if (MyApplication.isXinTanApp(v.getContext())) {
			initLayers("卫星地图");
			v.findViewById(R.id.mapViewMode).setVisibility(View.GONE);
		} else {
			// Outside that variant the fragment always starts on the standard tiled layer,
			// whatever WkidType.wkid holds.
			initLayers("标准地图");
		}

		v.findViewById(R.id.imageview_main_zoomin).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				mapView.zoomin(true);
			}
		});
		v.findViewById(R.id.imageview_main_zoomout).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				mapView.zoomout(true);
			}
		});
		v.findViewById(R.id.imageview_main_zoomfull).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				mapView.setExtent(getFullExtent());
				delayChange();
			}
		});
		v.findViewById(R.id.mapviewClear).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				graphicsLayer.removeAll();
				mapView.getCallout().hide();
			}
		});
		v.findViewById(R.id.mapviewLocate).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				new MyBaseTask<String, Integer, Point>(getActivity()) {
					@Override
					protected Point doInBackground(String... params) {
						String point;
						try {
							// Any exception while reading or converting the last GPS fix returns
							// null to onSuccess.
							point = GpsReceiver.getInstance().getLastLocalLocation().toXY();
							return WkidType.convertFromWGS84(point);
						} catch (Exception e) {
							return null;
						}
					}

					@Override
					protected void onSuccess(Point point) {
						try {
							graphicsLayer.removeAll();
							Drawable drawable = context.getResources().getDrawable(R.drawable.icon_marker);
							PictureMarkerSymbol symbol = new PictureMarkerSymbol(context, drawable);
							// Shifts the marker up by half its height so its bottom edge marks the
							// location.
							symbol.setOffsetY(symbol.getHeight() / 2.0f);

							Graphic graphic = new Graphic(point, symbol);
							graphicsLayer.addGraphic(graphic);
							mapView.centerAt(point, true);

							delayChange();
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}.myExecute();
			}
		});
		v.findViewById(R.id.mapViewMode).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String tiledLayerModeString;
				// Toggles between the two base maps: the tiled layer switches to satellite,
				// anything else back to standard.
				if (tiledServiceLayer instanceof ArcGISTiledMapServiceLayer) {
					tiledLayerModeString = "卫星地图";
				} else {
					tiledLayerModeString = "标准地图";
				}
				initLayers(tiledLayerModeString);
				Toast.makeText(getActivity(), "底图已切换至" + tiledLayerModeString, Toast.LENGTH_SHORT).show();
			}
		});
		v.findViewById(R.id.layoutMapToolbar).setVisibility(View.GONE);
		// The map lives inside this view's layoutMap container.
		return v;
	}

	@Override
	public boolean onBackPressed() {
		// Returning false lets the host handle back when no sub-mode is active; otherwise the
		// sub-mode is closed and true marks the press as consumed. The bottom bar is looked up in
		// the host activity.
		if (TextUtils.isEmpty(menu)) {
			return false;
		} else {
			getActivity().findViewById(R.id.layoutBottomBar).setVisibility(View.GONE);
			graphicsLayer.removeAll();
			mapView.getCallout().hide();
			mapView.setOnSingleTapListener(null);
			menu = "";
			return true;
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Frees the map view made by the last initLayers call.
		mapView.recycle();
	}
}
