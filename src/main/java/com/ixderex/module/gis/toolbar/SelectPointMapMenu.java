/*
 * Lets the user pick a point on the map and hands it back to the calling activity. The constructor
 * brings the map frame forward. onOptionsItemSelected then rearranges its bars, draws any preset
 * location and wires the OK, locate and tap handlers. Each tap or GPS fix goes through
 * onPointSelect, which records the point and, when tag is "部件", runs an identify query and lets
 * the user pick one result from a list. backActivity sends the point back as "loc", with any
 * chosen identify result, to the caller, whose context must be an Activity.
 */
package com.ixderex.module.gis.toolbar;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.esri.android.map.event.OnSingleTapListener;
import com.esri.core.geometry.Envelope;
import com.esri.core.geometry.Point;
import com.esri.core.io.UserCredentials;
import com.esri.core.map.Graphic;
import com.esri.core.symbol.PictureMarkerSymbol;
import com.esri.core.tasks.identify.IdentifyParameters;
import com.esri.core.tasks.identify.IdentifyResult;
import com.esri.core.tasks.identify.IdentifyTask;
import com.ixderex.MyApplication;
import com.ixderex.R;
import com.ixderex.common.util.Convert;
import com.ixderex.common.util.GisUtil;
import com.ixderex.common.widget.fragment.ListDialogFragment;
import com.ixderex.config.ServerConnectConfig;
import com.ixderex.entity.WkidType;
import com.ixderex.global.MyBaseTask;
import com.ixderex.module.gis.ArcGISFrame;
import com.ixderex.module.gis.MyIdentifyTask;

import java.util.ArrayList;
import java.util.List;

/**
 * 地图选点
 * 
 */
public class SelectPointMapMenu extends BaseMapMenu {
	/**
	 * Compared with "部件": on a match the bottom bar is hidden and each selected point triggers an
	 * identify query. It is dereferenced without a null check, so it must be non-null.
	 */
	String tag;
	private Context context;
	/**
	 * Preset location passed in by the caller, converted from WGS84 into a map point when the menu
	 * opens.
	 */
	private String loc;

	/**
	 * Result the user picked from the identify list; cleared on every new point, so a stale choice
	 * never travels back with a different point.
	 */
	private IdentifyResult identifyResult;
	/**
	 * Last selected point, from a tap, a GPS fix, the preset location or a picked result's center;
	 * backActivity returns it as "loc".
	 */
	private Point identifyPoint;

	/**
	 * Starts the map frame's own activity class with REORDER_TO_FRONT, so an existing instance is
	 * brought forward instead of a new one being created; any failure is only printed.
	 */
	public SelectPointMapMenu(ArcGISFrame arcGISFrame, Context context,
			String loc, String tag) {
		super(arcGISFrame);
		try {
			this.context = context;
			this.loc = loc;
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
		tvTitle.setText("地图选点");
		View ivBack = titleView
				.findViewById(R.id.baseActionBarImageView);
		ivBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				backActivity(false);
			}
		});
		return titleView;
	}

	/**
	 * Back returns with no selection (loc set to "") and consumes the event by returning true.
	 */
	@Override
	public boolean onBackPressed() {
		backActivity(false);
		return true;
	}

	/**
	 * Address labels bound in onOptionsItemSelected and reused by onPointSelect and the
	 * preset-location callback.
	 */
	TextView tvAddr1, tvAddr2;

	@Override
	public boolean onOptionsItemSelected() {
		try {
			// The map mode control is hidden only where MyApplication.isLinQuanApp says so, while
			// the map toolbar is hidden in every case during picking.
			if (MyApplication.isLinQuanApp(context)) {
				arcGISFrame.findViewById(R.id.mapViewMode).setVisibility(
						View.GONE);
			}
			arcGISFrame.findViewById(R.id.layoutMapToolbar).setVisibility(
					View.GONE);
			// The bottom bar is hidden when tag equals "部件" ignoring case, and shown otherwise.
			arcGISFrame.findViewById(R.id.layoutBottomBar).setVisibility(
					tag.equalsIgnoreCase("部件") ? View.GONE : View.VISIBLE);
			// 如果已经选择过点位，再次打开时移动地图到该点位
			if (!TextUtils.isEmpty(loc) && !loc.equals(",")) {
				// A bare "," counts as no location. The preset point is drawn and, unless a point
				// was already tapped, taken as the selected point, so 确定 without a tap returns it.
				new MyBaseTask<String, Integer, Point>(context) {
					@Override
					protected Point doInBackground(String... params) {
						return WkidType.convertFromWGS84(loc);
					}

					@Override
					protected void onSuccess(Point point) {
						try {
							if (identifyPoint == null)
								identifyPoint = point;
							mapView.centerAt(point, false);
							mapView.getCallout().hide();
							arcGISFrame.graphicsLayer.removeAll();
							PictureMarkerSymbol symbol = new PictureMarkerSymbol(
									context, context.getResources()
											.getDrawable(R.drawable.icon_marker));
							// Raises the marker by half its height, so its bottom edge rather than
							// its center sits on the point.
							symbol.setOffsetY(symbol.getHeight() / 2.0f);
							Graphic icon = new Graphic(point, symbol);
							arcGISFrame.graphicsLayer.addGraphic(icon);
							tvAddr1.setText("-");
							tvAddr2.setText(Convert.FormatPoint(point));
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}.myExecute();
			}

			// init
			tvAddr1 = (TextView) arcGISFrame.findViewById(R.id.tvAddr1);
			// Labels start as a prompt and "0,0" until a point is chosen.
			tvAddr1.setText("请从地图上点选位置");
			tvAddr2 = (TextView) arcGISFrame.findViewById(R.id.tvAddr2);
			tvAddr2.setText("0,0");
			// OK returns the current identifyPoint; with none yet, loc comes back empty.
			TextView tvOK = (TextView) arcGISFrame.findViewById(R.id.tvOk);
			tvOK.setText("确定");

			// 点击确定
			arcGISFrame.findViewById(R.id.tvOk).setOnClickListener(
					new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							backActivity(true);
						}
					});
			// A GPS fix is centered with animation and then selected exactly as a map tap would
			// be.
			arcGISFrame.mapviewLocate
					.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							new ArcGISFrame.GpsLocateTask(arcGISFrame) {
								@Override
								protected void onSuccess(Point point) {
									mapView.centerAt(point, true);
									onPointSelect(point);
								}
							}.myExecute();
						}
					});
			// 地图事件
			mapView.setOnSingleTapListener(new OnSingleTapListener() {
				@Override
				public void onSingleTap(float x, float y) {
					// Taps before the map has loaded are ignored; otherwise the screen pixel
					// position is converted to a map point.
					if (!mapView.isLoaded()) {
						return;
					}
					onPointSelect(mapView.toMapPoint(x, y));
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Returns false on every path, including after a caught exception.
		return false;
	}

	/**
	 * Records the point as the selection, clears any earlier identify result, redraws the single
	 * marker and shows the coordinates. For tag "部件" it then queries the visible layers at that
	 * point.
	 */
	private void onPointSelect(Point point) {
		identifyPoint = point;
		identifyResult = null;

		mapView.getCallout().hide();
		arcGISFrame.graphicsLayer.removeAll();
		PictureMarkerSymbol symbol = new PictureMarkerSymbol(context, context
				.getResources().getDrawable(R.drawable.icon_marker));
		// Same marker drawing as the preset-location callback.
		symbol.setOffsetY(symbol.getHeight() / 2.0f);
		Graphic icon = new Graphic(identifyPoint, symbol);
		arcGISFrame.graphicsLayer.addGraphic(icon);
		tvAddr1.setText("-");
		tvAddr2.setText(Convert.FormatPoint(identifyPoint));

		// This is an exact, case-sensitive match, unlike the bottom-bar check; any other tag stops
		// at the marker.
		if (!tag.equals("部件")) {
			return;
		}

		IdentifyParameters param = new IdentifyParameters();
		// Scales 20 pixels at 96 dpi to the screen: densityDpi 480 gives 480/96*20 = 100, and the
		// int cast drops any fraction.
		param.setTolerance((int) ((arcGISFrame.getResources()
				.getDisplayMetrics().densityDpi / 96.0) * 20));
		param.setDPI(96);
		// Only layers currently visible are searched, within the map's current size and extent.
		param.setLayers(GisUtil.getVisibilityLayerIds(mapView));
		param.setLayerMode(1);
		param.setGeometry(identifyPoint);
		param.setSpatialReference(mapView.getSpatialReference());
		param.setMapHeight(mapView.getHeight());
		param.setMapWidth(mapView.getWidth());
		Envelope mapEnv = new Envelope();
		mapView.getExtent().queryEnvelope(mapEnv);
		param.setMapExtent(mapEnv);

		MyIdentifyTask identifyTask = new MyIdentifyTask(identifyPoint) {
			@Override
			protected void onPostExecute(IdentifyResult[] results) {
				try {
					// With no results, the tapped point stays selected and no dialog appears.
					if (results == null || results.length == 0) {
						return;
					}
					final List<IdentifyResult> identifyResults = new ArrayList<IdentifyResult>();
					List<String> menuList = new ArrayList<String>();
					for (IdentifyResult result : results) {
						try {
							// String.valueOf turns a missing attribute into "null", hence the text
							// check. Results without an ObjName are dropped, and a missing Street
							// gets a placeholder.
							String objName = String.valueOf(result
									.getAttributes().get("ObjName"));
							String street = String.valueOf(result
									.getAttributes().get("Street"));
							if (!TextUtils.isEmpty(objName)
									&& !objName.equalsIgnoreCase("null")) {
								if (TextUtils.isEmpty(street)
										|| street.equalsIgnoreCase("null")) {
									street = "[未取到街道信息]";
								}
								menuList.add(objName + "-" + street);
								// identifyResults stays parallel to menuList, so a dialog position
								// indexes both lists.
								identifyResults.add(result);
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
					ListDialogFragment dialog = new ListDialogFragment("请选择部件",
							menuList);
					dialog.setListItemClickListener(new ListDialogFragment.OnListItemClickListener() {
						@Override
						public void onListItemClick(int position,
								String clickText) {
							// Picking an entry keeps its result and moves the selection to its
							// geometry's center when one is found, then returns to the caller at
							// once.
							SelectPointMapMenu.this.identifyResult = identifyResults.get(position);
							Point p = GisUtil.getCenter(SelectPointMapMenu.this.identifyResult
									.getGeometry());
							if (p != null) {
								SelectPointMapMenu.this.identifyPoint = new Point(p.getX(), p.getY());
							}
							backActivity(true);
						}
					});
					dialog.show(arcGISFrame.getSupportFragmentManager(), "");
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			@Override
			protected void onPreExecute() {
				// Builds the identify task against the UrbanManagement MapServer under the
				// configured base server path, authenticated with the logged-in user's token for
				// that server.
				String serviceName = "/UrbanManagement/MapServer";
				String gisPath = ServerConnectConfig.getInstance()
						.getBaseServerPath() + serviceName;
				UserCredentials userCredentials = new UserCredentials();
				userCredentials
						.setAuthenticationType(UserCredentials.AuthenticationType.TOKEN);
				userCredentials.setUserToken(
						MyApplication.getInstance().getUserBean().Token,
						ServerConnectConfig.getInstance().getBaseServerPath());
				mIdentifyTask = new IdentifyTask(gisPath, userCredentials);
			}
		};
		identifyTask.execute(param);
	}

	/**
	 * Reuses the caller's own intent, so its extras travel back with "loc" ("" when no point was
	 * chosen or the selection was cancelled) and any identify result. context must be an Activity.
	 */
	private void backActivity(boolean isSelected) {
		try {
			// 返回
			Intent backIntent = ((Activity) context).getIntent();
			if (isSelected && identifyPoint != null) {
				backIntent.putExtra("loc", Convert.FormatPoint(identifyPoint));
				if (identifyResult != null) {
					backIntent.putExtra("identifyResult", identifyResult);
				}
			} else {
				backIntent.putExtra("loc", "");
			}
			// Pointing the caller's intent back at its own class with REORDER_TO_FRONT brings the
			// existing caller forward.
			backIntent.setClass(arcGISFrame, context.getClass());
			backIntent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
			arcGISFrame.startActivity(backIntent);
			arcGISFrame.resetMenuFunction();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
