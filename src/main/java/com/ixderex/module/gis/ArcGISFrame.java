package com.ixderex.module.gis;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.esri.android.map.MapView;
import com.esri.core.geometry.Envelope;
import com.esri.core.geometry.Geometry;
import com.esri.core.geometry.Point;
import com.esri.core.geometry.SpatialReference;
import com.esri.core.map.Feature;
import com.esri.core.map.FeatureResult;
import com.esri.core.map.Graphic;
import com.esri.core.symbol.PictureMarkerSymbol;
import com.esri.core.tasks.query.QueryParameters;
import com.esri.core.tasks.query.QueryTask;
import com.ixderex.MyApplication;
import com.ixderex.R;
import com.ixderex.common.util.GisUtil;
import com.ixderex.entity.WkidType;
import com.ixderex.global.MyBaseTask;
import com.ixderex.module.gis.spatialquery.SpatialSearchResultList;
import com.ixderex.module.gis.toolbar.BaseMapMenu;
import com.ixderex.module.gis.toolbar.EmptyDefinedMapMenu;
import com.ixderex.module.gis.toolbar.TodayTraceMenu;
import com.ixderex.module.gps.GpsReceiver;
import com.ixderex.module.login.GridInfo;
import com.ixderex.module.login.ShowGridGISActivity;
import com.ixderex.module.navigation.NavigationActivity;

import java.util.ArrayList;

/**
 * 地图主页: the field worker's home after log-in. The map of BaseArcGISActivity with a toolbar of
 * menus (今日轨迹, 范围查询, 责任网格); other screens put it into a menu (地图定位, 地图选点) through
 * MyApplication.sendToBaseMapHandle. It opens the menu grid on top of itself when it starts,
 * unless the grid's own "地图浏览" started it (extra fromMapScan).
 */
public class ArcGISFrame extends BaseArcGISActivity {

	private static final int REQUEST_LOCATION = 1;
	private static final int REQUEST_SPATIAL_QUERY = 2;

	/**
	 * The current mode; callbacks replace it, resetMenuFunction restores plain browsing.
	 */
	public BaseMapMenu mapMenu;
	public View mapviewLocate;
	/**
	 * The menu whose title bar is shown. A callback installs its menu while another screen is in
	 * front, so onResume shows that menu's title.
	 */
	private BaseMapMenu titleMenu;
	private Intent spatialQuery;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		MyApplication.getInstance().Start(this);

		mapviewLocate = findViewById(R.id.mapviewLocate);
		findViewById(R.id.mapTodayTrace).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showMenu(new TodayTraceMenu(ArcGISFrame.this, ArcGISFrame.this));
			}
		});
		findViewById(R.id.mapSpatialQuery).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startSpatialQuery();
			}
		});
		findViewById(R.id.mapMyGrid).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showMyGrids();
			}
		});
		resetMenuFunction();

		if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
			ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION,
					Manifest.permission.ACCESS_COARSE_LOCATION}, REQUEST_LOCATION);
		}
		if (savedInstanceState == null && !getIntent().getBooleanExtra("fromMapScan", false)) {
			openNavigation();
		}
	}

	public MapView getMapView() {
		return mapView;
	}

	/**
	 * Back to plain browsing: the default menu and title, the toolbar, no bottom bar, graphics,
	 * callout or tap handler, and the locate button marking the own position.
	 */
	public void resetMenuFunction() {
		mapMenu = new EmptyDefinedMapMenu(this);
		showTitle();
		if (!MyApplication.isXinTanApp(this)) {
			findViewById(R.id.mapViewMode).setVisibility(View.VISIBLE);
		}
		findViewById(R.id.layoutMapToolbar).setVisibility(View.VISIBLE);
		findViewById(R.id.layoutBottomBar).setVisibility(View.GONE);
		findViewById(R.id.tvOk).setVisibility(View.VISIBLE);
		findViewById(R.id.tvOk).setOnClickListener(null);
		graphicsLayer.removeAll();
		mapView.getCallout().hide();
		mapView.setOnSingleTapListener(null);
		mapviewLocate.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				new GpsLocateTask(ArcGISFrame.this).myExecute();
			}
		});
	}

	private void showMenu(BaseMapMenu menu) {
		mapMenu = menu;
		showTitle();
		menu.onOptionsItemSelected();
	}

	private void showTitle() {
		titleMenu = mapMenu;
		View titleView = mapMenu.initTitleView();
		if (titleView == null) {
			titleView = LayoutInflater.from(this).inflate(R.layout.main_actionbar, null);
			((TextView) titleView.findViewById(R.id.baseActionBarTextView)).setText("地图浏览");
			titleView.findViewById(R.id.baseActionBarImageView).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					openNavigation();
				}
			});
		}
		setCustomView(titleView);
	}

	private void openNavigation() {
		startActivity(new Intent(this, NavigationActivity.class));
		MyApplication.getInstance().startActivityAnimation(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (mapMenu != titleMenu) {
			showTitle();
		}
	}

	/**
	 * Plain browsing goes back to the menu grid; a menu handles back itself.
	 */
	@Override
	public void onBackPressed() {
		if (mapMenu instanceof EmptyDefinedMapMenu) {
			openNavigation();
		} else if (!mapMenu.onBackPressed()) {
			resetMenuFunction();
		}
	}

	/**
	 * Once the layers are in, and after a basemap switch, the menu moves onto the new MapView.
	 */
	@Override
	protected void onLayerLoaded() {
		super.onLayerLoaded();
		if (mapMenu != null) {
			mapMenu.onMapViewChanged();
		}
	}

	/**
	 * Lists the components within the shown extent (SpatialSearchResultList).
	 */
	private void startSpatialQuery() {
		if (!mapView.isLoaded()) {
			return;
		}
		Envelope extent = new Envelope();
		mapView.getExtent().queryEnvelope(extent);
		spatialQuery = new Intent(this, SpatialSearchResultList.class);
		spatialQuery.putExtra("url", dynamicURL + "/" + GisUtil.COMPONENT_LAYER_ID);
		spatialQuery.putExtra("spatialReference", WkidType.wkid.value());
		spatialQuery.putExtra("geometry", extent);
		startActivityForResult(spatialQuery, REQUEST_SPATIAL_QUERY);
		MyApplication.getInstance().startActivityAnimation(this);
	}

	/**
	 * The user's duty grids (UserBean.GridInfos) on a map of their own (ShowGridGISActivity).
	 */
	private void showMyGrids() {
		ArrayList<GridInfo> grids = new ArrayList<>(MyApplication.getInstance().getUserBean().GridInfos);
		StringBuilder names = new StringBuilder();
		for (GridInfo grid : grids) {
			names.append(names.length() > 0 ? "," : "").append(grid.name);
		}
		startActivity(new Intent(this, ShowGridGISActivity.class).putParcelableArrayListExtra("grids", grids)
				.putExtra("names", names.toString()));
		MyApplication.getInstance().startActivityAnimation(this);
	}

	/**
	 * The list closes with result 301, the page and the row whose marker was tapped (-1 for none);
	 * that row's component is then shown on the map.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == REQUEST_SPATIAL_QUERY && resultCode == 301 && data != null
				&& data.getIntExtra("clickWhichIndex", -1) >= 0) {
			int index = (data.getIntExtra("page", 1) - 1) * 10 + data.getIntExtra("clickWhichIndex", -1);
			new MyBaseTask<Integer, Integer, Feature>(this) {
				@Override
				protected Feature doInBackground(Integer... params) {
					try {
						QueryParameters query = new QueryParameters();
						SpatialReference sr = SpatialReference.create(spatialQuery.getIntExtra("spatialReference", 0));
						query.setInSpatialReference(sr);
						query.setOutSpatialReference(sr);
						query.setGeometry((Geometry) spatialQuery.getSerializableExtra("geometry"));
						FeatureResult results = new QueryTask(spatialQuery.getStringExtra("url"), credentials).execute(query);
						int i = 0;
						for (Object element : results) {
							if (element instanceof Feature && i++ == params[0]) {
								return (Feature) element;
							}
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
					return null;
				}

				@Override
				protected void onSuccess(Feature feature) {
					if (feature == null || GisUtil.getCenter(feature.getGeometry()) == null) {
						return;
					}
					Point center = GisUtil.getCenter(feature.getGeometry());
					graphicsLayer.removeAll();
					PictureMarkerSymbol symbol = new PictureMarkerSymbol(ArcGISFrame.this, getResources().getDrawable(R.drawable.icon_gcoding));
					graphicsLayer.addGraphic(new Graphic(center, symbol));
					feature.getAttributes().put("$layerId$", GisUtil.COMPONENT_LAYER_ID);
					feature.getAttributes().put("$图层名称$", "Component");
					GisUtil.showGisAttrCallout(mapView, new Graphic(feature.getGeometry(), null, feature.getAttributes()));
					mapView.centerAt(center, true);
				}
			}.myExecute(index);
		}
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		if (requestCode == REQUEST_LOCATION) {
			GpsReceiver.getInstance().start(this);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (MyApplication.getInstance().arcGISFrame == this) {
			MyApplication.getInstance().arcGISFrame = null;
		}
	}

	/**
	 * Finds the own position (GpsReceiver, converted to the map's reference) in the background. By
	 * default it marks the position and centres the map on it; menus override onSuccess.
	 */
	public static class GpsLocateTask extends MyBaseTask<String, Integer, Point> {
		private final ArcGISFrame frame;

		public GpsLocateTask(ArcGISFrame arcGISFrame) {
			super(arcGISFrame);
			this.frame = arcGISFrame;
		}

		@Override
		protected Point doInBackground(String... params) {
			return WkidType.convertFromWGS84(GpsReceiver.getInstance().getLastLocalLocation().toXY());
		}

		@Override
		protected void onSuccess(Point point) {
			frame.graphicsLayer.removeAll();
			PictureMarkerSymbol symbol = new PictureMarkerSymbol(frame, frame.getResources().getDrawable(R.drawable.icon_marker));
			// Lifts the marker by half its height so that its tip sits on the point.
			symbol.setOffsetY(symbol.getHeight() / 2.0f);
			frame.graphicsLayer.addGraphic(new Graphic(point, symbol));
			frame.mapView.centerAt(point, true);
		}
	}
}
