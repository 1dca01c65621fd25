/*
 * Shows supervisors, enforcement officers and cameras as icons with name labels on an ArcGIS map,
 * and lets the user filter them, inspect them or open a list screen. When the map layer loads,
 * showWorkersOnMap runs with no condition: its background task fetches people and cameras from the
 * server, stores them in sourceWorkers and builds the per-role online counts in conditions.
 * onSuccess then redraws workersLayer from the result. Each marker and label carries an "index"
 * attribute that points into workers, which the tap handler uses to find the tapped item. Choosing
 * roles in the control dialog reruns the task with a condition string, which filters sourceWorkers
 * locally without any network call.
 */
package com.ixderex.module.lqboss.worker;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.esri.android.map.GraphicsLayer;
import com.esri.android.map.event.OnSingleTapListener;
import com.esri.core.geometry.Point;
import com.esri.core.map.FeatureSet;
import com.esri.core.map.Graphic;
import com.esri.core.symbol.PictureMarkerSymbol;
import com.esri.core.symbol.Symbol;
import com.esri.core.symbol.TextSymbol;
import com.ixderex.MyApplication;
import com.ixderex.R;
import com.ixderex.common.util.BaseClassUtil;
import com.ixderex.common.util.NetUtil;
import com.ixderex.common.widget.fragment.ListCheckBoxDialogFragment;
import com.ixderex.common.widget.fragment.OkCancelDialogFragment;
import com.ixderex.entity.WkidType;
import com.ixderex.global.MyBaseTask;
import com.ixderex.hkvideo.live.LiveActivity;
import com.ixderex.module.gis.BaseArcGISActivity;
import com.ixderex.module.gis.MyTextSymbol;
import com.ixderex.module.gis.toolbar.TodayTraceGISActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.codehaus.jackson.JsonFactory;
import org.codehaus.jackson.JsonParser;
import org.codehaus.jackson.map.ObjectMapper;

public class WorkerOnMapActivity extends BaseArcGISActivity implements View.OnClickListener {
	/**
	 * Null means nothing has been drawn yet; the tap, extent and destroy handlers all check this
	 * before touching the layer.
	 */
	GraphicsLayer workersLayer = null;

	/**
	 * Holds the full list from the last successful server fetch, and filter runs read only this
	 * list.
	 */
	ArrayList<WorkerInfo> sourceWorkers = new ArrayList<WorkerInfo>();
	/**
	 * Holds exactly what is drawn, so a graphic's "index" attribute is a position in this list.
	 */
	ArrayList<WorkerInfo> workers = new ArrayList<WorkerInfo>();

	/**
	 * Labels of the form role(online/total), e.g. "监督员(3/5)"; they are rebuilt only by a full
	 * fetch, not by a filter run.
	 */
	ArrayList<String> conditions = new ArrayList<String>();
	ArrayList<String> checkedConditions = new ArrayList<String>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 显示底部条
		findViewById(R.id.layoutBottomBar).setVisibility(View.VISIBLE);
		((TextView) findViewById(R.id.tvAddr1)).setText("监督员+执法员+摄像头");
		((TextView) findViewById(R.id.tvAddr2)).setText("在线-人,离线-人");
		((TextView) findViewById(R.id.tvOk)).setText("控制");

		// 注册事件
		findViewById(R.id.layoutBottomBar).setOnClickListener(this);
		findViewById(R.id.tvOk).setOnClickListener(this);
		findViewById(R.id.tvOther).setOnClickListener(this);
		// After zooming to full extent this passes 70 rather than the real resolution, so labels
		// are shown, because 70 <= 70.
		findViewById(R.id.imageview_main_zoomfull).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mapView.setExtent(getFullExtent());
				onExtentChanged(70);
			}
		});
	}

	@Override
	protected void onExtentChanged() {
		double mapResolution = mapView.getResolution();
		onExtentChanged(mapResolution);
	}

	// 文本标注只在分辨率足够小时显示
	private void onExtentChanged(double mapResolution) {
		if (null == workersLayer)
			return;
		if (null != workersLayer.getGraphicIDs()) {
			for (int gId : workersLayer.getGraphicIDs()) {
				Symbol symbol = workersLayer.getGraphic(gId).getSymbol();
				if (symbol instanceof TextSymbol)
					workersLayer.setGraphicVisible(gId, mapResolution <= 70);
			}
		}
	}

	@Override
	protected void onLayerLoaded() {
		super.onLayerLoaded();
		// Clearing the reference makes onSuccess create and add a new GraphicsLayer instead of
		// clearing the old one.
		workersLayer = null;
		showWorkersOnMap();
		mapView.setOnSingleTapListener(new OnSingleTapListener() {
			@Override
			public void onSingleTap(float x, float y) {
				// Until the worker task has drawn its layer there is nothing to tap.
				if (null == workersLayer)
					return;
				// Uses a 10-pixel tolerance and returns at most one graphic; marker and label
				// share the same index, so hitting either finds the same worker.
				int[] graphicIDs = workersLayer.getGraphicIDs(x, y, 10, 1);
				if (null == graphicIDs || graphicIDs.length == 0)
					return;
				int gId = graphicIDs[0];
				Graphic graphic = workersLayer.getGraphic(gId);
				// This is valid because the task's finally block numbers items by their list
				// position and onSuccess copies the result into workers in the same order.
				int index = Integer.valueOf(graphic.getAttributeValue("index").toString());
				final WorkerInfo worker = workers.get(index);
				// A camera opens live video instead of a popup; the parcel carries the hkVideoArgs
				// built in addCameras.
				if (worker.roleName.equalsIgnoreCase("摄像头")) {
					Intent intent = new Intent(WorkerOnMapActivity.this, LiveActivity.class);
					intent.putExtra("worker", worker);
					startActivity(intent);
					return;
				}

				View view = getLayoutInflater().inflate(R.layout.popup_worker_info, null);
				((TextView) view.findViewById(R.id.tvCode)).setText(worker.code);
				((TextView) view.findViewById(R.id.tvRoleName)).setText(worker.roleName);
				((TextView) view.findViewById(R.id.tvTel)).setText(worker.tel);
				((TextView) view.findViewById(R.id.tvLastTime)).setText(worker.lastTime);

				// 显示弹框
				OkCancelDialogFragment dialog = new OkCancelDialogFragment(worker.name, view);
				dialog.setLeftBottonText("关闭");
				dialog.setRightBottonText("轨迹");
				dialog.setOnRightButtonClickListener(new OkCancelDialogFragment.OnRightButtonClickListener() {
					@Override
					public void onRightButtonClick(View view) {
						// The trace is looked up by userId; cameras have -1 but return before
						// reaching this dialog.
						Intent intent = new Intent(WorkerOnMapActivity.this, TodayTraceGISActivity.class)
								.putExtra("userID", worker.userId);
						startActivity(intent);
					}
				});
				dialog.show(getSupportFragmentManager(), "");

			}
		});
	}

	/**
	 * With no argument the task fetches from the server; with one argument it only filters
	 * sourceWorkers by that text.
	 */
	private void showWorkersOnMap(final String... condition) {
		// 获取监督员+执法员+摄像头
		MyBaseTask<String, Integer, List<WorkerInfo>> getWorkerTask = new MyBaseTask<String, Integer, List<WorkerInfo>>(
				this) {
			List<WorkerInfo> workerInfos = new ArrayList<WorkerInfo>();

			// Appends cameras after the people already collected; any exception is only printed,
			// so people are still shown without cameras.
			private void addCameras() {
				try {
					// The feature layer id depends on which app build is running.
					String layerID = MyApplication.isXinTanApp(context) ? "61010403" : "41010002";
					String url = baseURL + "/Monitor/FeatureServer/" + layerID + "/query?returnGeometry=true" + "&"
							+ "outSR=" + WkidType.wkid.value() + "&" + NetUtil.getToken();
					String json = NetUtil.executeHttpGet(url);
					JsonParser jsonParser = new JsonFactory().createJsonParser(json);
					FeatureSet featureSet = FeatureSet.fromJson(jsonParser);
					if (null == featureSet || null == featureSet.getGraphics() || featureSet.getGraphics().length == 0)
						return;
					Graphic[] cameras = featureSet.getGraphics();
					for (Graphic camera : cameras) {
						WorkerInfo workerInfo = new WorkerInfo();
						workerInfo.index = workerInfos.size();
						workerInfo.roleName = "摄像头";
						workerInfo.roleID = "-1";
						workerInfo.name = camera.getAttributeValue("Name").toString();
						workerInfo.code = camera.getAttributeValue("Number").toString();
						String ip = camera.getAttributeValue("IP").toString();
						String port = camera.getAttributeValue("Port").toString();
						workerInfo.hkVideoArgs = "http://" + ip + (port.equalsIgnoreCase("80") ? "" : (":" + port)) + ","
								+ camera.getAttributeValue("UserName").toString() + ","
								+ camera.getAttributeValue("PassWord").toString();
						workerInfo.tel = "-";
						workerInfo.lastTime = "-";
						// A camera counts as online when its "是否禁用" attribute is empty text.
						workerInfo.isOnline = TextUtils
								.isEmpty(camera.getAttributeValue("是否禁用").toString());
						workerInfo.userId = -1L;
						workerInfo.x = ((Point) camera.getGeometry()).getX();
						workerInfo.y = ((Point) camera.getGeometry()).getY();

						workerInfos.add(workerInfo);
					}

				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			@Override
			protected List<WorkerInfo> doInBackground(String... strings) {
				try {
					// Filter run: a worker is kept when its role name occurs in the text, e.g.
					// text containing 监督员 and 摄像头 keeps supervisors and cameras and drops
					// officers. The kept objects are the same ones held in sourceWorkers.
					if (null != strings && strings.length > 0) {
						String conditionText = strings[0];

						// 根据条件,重新构造最终的需要显示的人员
						for (WorkerInfo worker : sourceWorkers) {
							for (String role : new String[] { "监督员", "执法员", "摄像头" }) {
								if (worker.roleName.equalsIgnoreCase(role) && conditionText.contains(role)) {
									workerInfos.add(worker);
									break;
								}
							}
						}
						return workerInfos;
					}

					// Maps each role id to its service path. HashMap iteration order is not fixed,
					// so the order of the two roles in the result can vary.
					Map<String, String> professions = new HashMap<String, String>();
					professions.put("1004", "Supervisor");
					professions.put("1007", "Enforcement%20Officer");
					for (Map.Entry<String, String> entry : professions.entrySet()) {
						String key = entry.getKey();
						String value = entry.getValue();
						// "1%3D1" is the URL-encoded condition 1=1, which selects all records.
						String url = baseURL + "/professions/urban/monitor/" + value + "/queryStatus?where=" + "1%3D1"
								+ "&" + "outSR=" + WkidType.wkid.value() + "&returnDept=false" + "&"
								+ NetUtil.getToken();
						String json = NetUtil.executeHttpGet(url);
						ObjectMapper mapper = new ObjectMapper();
						Map map = mapper.readValue(json, Map.class);
						List persons = (List) map.get("persons");
						List locations = (List) map.get("records");

						// 获取所有人员的联系电话
						url = baseURL + "/AuthenticationServer/user?roleId=" + key + "&" + NetUtil.getToken();
						json = NetUtil.executeHttpGet(url);
						List users = mapper.readValue(json, List.class);

						for (int i = 0; i < persons.size(); i++) {
							WorkerInfo workerInfo = new WorkerInfo();
							Map person = (Map) persons.get(i);
							workerInfo.index = workerInfos.size();
							workerInfo.name = String.valueOf(person.get("cname"));
							workerInfo.code = String.valueOf(person.get("loginName"));
							workerInfo.tel = "-";
							String userID = String.valueOf(person.get("userId"));
							// The phone number stays "-" when no user with the same userId is
							// found or the mobile number is missing or empty.
							for (Object user : users) {
								if (String.valueOf(((Map) user).get("userId")).equalsIgnoreCase(userID)) {
									Object mobileNo = ((Map) user).get("mobileNo");
									String tel = null == mobileNo ? "" : String.valueOf(mobileNo);
									if (TextUtils.isEmpty(tel))
										tel = "-";
									workerInfo.tel = tel;
									break;
								}
							}
							workerInfo.userId = Long.valueOf(userID);
							// Position stays 0,0 and the person stays offline with lastTime "-"
							// unless a location record matches below.
							workerInfo.x = 0;
							workerInfo.y = 0;
							workerInfo.lastTime = "-";
							workerInfo.isOnline = false;
							workerInfo.setRoleID(key);

							workerInfos.add(workerInfo);

							if (null == locations || locations.size() == 0)
								continue;
							for (Object location : locations) {
								// A record matches when parent_id equals the userId; the Long is
								// unboxed, so values are compared numerically, and the first match
								// wins.
								if (Long.valueOf(String.valueOf(((Map) location).get("parent_id"))) == workerInfo.userId) {
									workerInfo.x = Double.valueOf(((Map) location).get("lon").toString());
									workerInfo.y = Double.valueOf(((Map) location).get("lat").toString());
									workerInfo.lastTime = BaseClassUtil
											.getTimeFromUnix(((Map) location).get("timeStamp").toString());
									workerInfo.isOnline = String.valueOf(((Map) location).get("is_online"))
											.equalsIgnoreCase("true");
									break;
								}
							}
						}
					}

					// 监督员+执法员+摄像头
					addCameras();

					// 保存
					sourceWorkers.clear();
					sourceWorkers.addAll(workerInfos);

					// 计算各个状态的数量
					int roleCounts[] = new int[3];
					int onlineCounts[] = new int[3];
					for (WorkerInfo worker : workerInfos) {
						switch (worker.roleName) {
						case "监督员":
							roleCounts[0]++;
							if (worker.isOnline)
								onlineCounts[0]++;
							break;
						case "执法员":
							roleCounts[1]++;
							if (worker.isOnline)
								onlineCounts[1]++;
							break;
						case "摄像头":
							roleCounts[2]++;
							if (worker.isOnline)
								onlineCounts[2]++;
							break;

						default:
							break;
						}
					}

					// 保存
					conditions.clear();
					conditions.add("监督员" + "(" + onlineCounts[0] + "/" + roleCounts[0] + ")");
					conditions.add("执法员" + "(" + onlineCounts[1] + "/" + roleCounts[1] + ")");
					conditions.add("摄像头" + "(" + onlineCounts[2] + "/" + roleCounts[2] + ")");
					// After a full fetch every role counts as selected.
					checkedConditions.clear();
					checkedConditions.addAll(conditions);
				} catch (Exception e) {
					// On any failure, such as a non-numeric id or a missing JSON key, the items
					// collected so far are still returned, but counts and sourceWorkers are not
					// refreshed.
					e.printStackTrace();
				} finally {
					// 添加每个人员的索引下标
					for (int i = 0; i < workerInfos.size(); i++)
						workerInfos.get(i).index = i;
				}
				return workerInfos;
			}

			@Override
			protected void onSuccess(List<WorkerInfo> result) {
				try {
					// This clears the base class's graphics layer, which is separate from
					// workersLayer.
					graphicsLayer.removeAll();
					if (null == workersLayer) {
						workersLayer = new GraphicsLayer();
						mapView.addLayer(workersLayer);
					} else
						workersLayer.removeAll();

					workers.clear();
					workers.addAll(result);

					// 在线的人员数量
					int onLine = 0;
					for (WorkerInfo worker : workers) {
						// Workers without a usable position are not drawn and so are never counted
						// as online, which puts them in the offline total below.
						if (worker.invalidXY())
							continue;
						Map<String, Object> attr = new LinkedHashMap<String, Object>();
						attr.put("index", worker.index);
						Point pt = new Point(worker.x, worker.y);

						PictureMarkerSymbol pictureMarkerSymbol = null;
						// 添加小图标
						if (worker.isOnline) {
							int iconID = worker.roleName.equalsIgnoreCase("摄像头") ? R.drawable.camera_on : R.drawable.patrol_on;
							pictureMarkerSymbol = new PictureMarkerSymbol(context,
									getResources().getDrawable(iconID));
							onLine++;
						} else {
							int iconID = worker.roleName.equalsIgnoreCase("摄像头") ? R.drawable.camera_off
									: R.drawable.patrol_off;
							pictureMarkerSymbol = new PictureMarkerSymbol(context,
									getResources().getDrawable(iconID));
						}
						// Shifting by half the icon height puts the bottom of the icon on the
						// point.
						pictureMarkerSymbol.setOffsetY(pictureMarkerSymbol.getHeight() / 2);
						Graphic graphic = new Graphic(pt, pictureMarkerSymbol);
						int gID = workersLayer.addGraphic(graphic);
						// The same attribute map goes on both marker and label, so a tap on either
						// resolves to this worker.
						workersLayer.updateGraphic(gID, attr);

						// 文本
						MyTextSymbol textSymbol = new MyTextSymbol(12, worker.name, Color.BLUE);
						textSymbol.setHorizontalAlignment(TextSymbol.HorizontalAlignment.CENTER);
						textSymbol.setVerticalAlignment(TextSymbol.VerticalAlignment.TOP);
						graphic = new Graphic(pt, textSymbol);
						gID = workersLayer.addGraphic(graphic);
						workersLayer.updateGraphic(gID, attr);
					}

					// 显示条件
					String checkedText = BaseClassUtil.listToString(checkedConditions);
					((TextView) findViewById(R.id.tvAddr1)).setText(checkedText);

					// E.g. 10 workers of which 4 are drawn online gives "在线: 4 , 离线: 6".
					String onlineText = "在线: " + onLine + " , " + "离线: " + (workers.size() - onLine);
					((TextView) findViewById(R.id.tvAddr2)).setText(onlineText);

				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		};
		getWorkerTask.myExecute(condition);
	}

	@Override
	public void onClick(View view) {
		// Only tvOk opens the filter dialog; taps on the bottom bar or tvOther open the list
		// screen.
		if (view.getId() == R.id.tvOk) {
			ListCheckBoxDialogFragment dialog = ListCheckBoxDialogFragment.newInstance("控制", conditions,
					checkedConditions);
			dialog.show(getSupportFragmentManager(), "");
			dialog.setOnRightButtonClickListener(new ListCheckBoxDialogFragment.OnRightButtonClickListener() {
				@Override
				public void onRightButtonClick(View view, List<String> result) {
					// Stores a copy of the dialog's choice so the next dialog and the list screen
					// start from it.
					checkedConditions = new ArrayList<String>(result);
					String checkedText = BaseClassUtil.listToString(result);
					showWorkersOnMap(checkedText);
				}
			});
		} else {
			Intent intent = new Intent(WorkerOnMapActivity.this, WorkerListActivity.class);
			intent.putParcelableArrayListExtra("workers", workers);
			intent.putStringArrayListExtra("checkedConditions", checkedConditions);
			// The list screen can return result code 201 with a chosen worker, which
			// onActivityResult centers on.
			startActivityForResult(intent, 100);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Any request code is accepted, as long as the result is 201 and carries a worker.
		if (resultCode == 201 && data.hasExtra("worker")) {
			WorkerInfo worker = data.getParcelableExtra("worker");
			this.mapView.centerAt(worker.getPoint(), true);
		} else
			super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The layer exists only if onSuccess has run at least once.
		if (null == workersLayer)
			return;
		workersLayer.removeAll();
		mapView.removeLayer(workersLayer);
	}
}
