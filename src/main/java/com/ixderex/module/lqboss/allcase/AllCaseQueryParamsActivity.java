/*
 * Collects case search criteria and turns them into a SQL-style filter for the case list screen.
 * onCreate downloads the case configuration in the background, then loads a form template from
 * assets, fills its drop-downs from that configuration and shows it in a FlowBeanFragment.
 * Selecting a case category or major class triggers onSelectedChanged, which rebuilds the
 * dependent lists from the cached configuration. The query button builds the condition in
 * buildWhere and passes it to AllCaseListActivity. identifyBgCode resolves a coordinate to a grid
 * code and location name through the server and writes the name into the location field.
 */
package com.ixderex.module.lqboss.allcase;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import com.esri.core.geometry.Point;
import com.esri.core.tasks.identify.IdentifyResult;
import com.google.gson.Gson;
import com.ixderex.BaseActivity;
import com.ixderex.MyApplication;
import com.ixderex.R;
import com.ixderex.common.util.NetUtil;
import com.ixderex.common.widget.customview.BottomUnitView;
import com.ixderex.common.widget.customview.FeedBackView;
import com.ixderex.common.widget.customview.ImageButtonView;
import com.ixderex.config.ServerConnectConfig;
import com.ixderex.entity.FeedItem;
import com.ixderex.entity.WkidType;
import com.ixderex.global.MyBaseTask;
import com.ixderex.module.customform.common.OnNoDoubleClickListener;
import com.ixderex.module.customform.entity.GDControl;
import com.ixderex.module.customform.entity.GDFormBean;
import com.ixderex.module.customform.entity.GDGroup;
import com.ixderex.module.customform.module.FlowBeanFragment;
import com.ixderex.module.lq.casereport.CaseHost;
import com.ixderex.module.lq.casereport.ComponentDetails;
import com.ixderex.module.lq.casereport.ComponentItem;
import com.ixderex.module.lq.casereport.EventDetails;
import com.ixderex.module.lq.casereport.EventItem;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.codehaus.jackson.map.ObjectMapper;

/**
 * 案件综合查询参数录入界面
 *
 */
public class AllCaseQueryParamsActivity extends BaseActivity implements GDControl.OnSelectedChangedListener {

	/**
	 * Server case configuration (levels, event and component classes). It is set in onSuccess
	 * before the listeners are registered, so onSelectedChanged can read it without a null check.
	 */
	CaseHost caseHost;
	/**
	 * Hosts the generated form. It stays null until the configuration download succeeds, so
	 * buildWhere and the lookups by control name only work after that.
	 */
	FlowBeanFragment mFlowBeanFragment;
	BottomUnitView btnReport;
	/**
	 * Read once in onCreate and put into the fragment's cache search parameter.
	 */
	long userID;
	boolean isSuccess = false;
	IdentifyResult identifyResult;
	/**
	 * Grid code cache: identifyBgCode fills it only while it is empty, so the first identify
	 * result is kept for later calls.
	 */
	String bgCode = "";

	/**
	 * Major class currently chosen, or the placeholder. It is used as the key when filling the
	 * minor-class list.
	 */
	private String bigClass = "";

	/**
	 * Converts the list to an array and delegates to the array overload.
	 */
	private String array2string(List<String> items, String unselect) {
		return array2string(items.toArray(new String[items.size()]), unselect);
	}

	/**
	 * Joins the optional unselect text and the items, each followed by a comma, and drops the
	 * leading comma. For example ["A","B"] with "X" gives ",X,A,B," and then "X,A,B,". The
	 * trailing comma is kept. Empty input with empty unselect returns "".
	 */
	private String array2string(String[] items, String unselect) {
		String str = ",";
		if (!TextUtils.isEmpty(unselect)) {
			str += unselect + ",";
		}
		for (String s : items) {
			str += s + ",";
		}
		return str.substring(1);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		try {
			super.onCreate(savedInstanceState);
			// 设置标题
			getBaseTextView().setText("案件查询");
			userID = MyApplication.getInstance().getUserID();
			// The network call runs in doInBackground, and all form building happens in onSuccess.
			// Any failure or empty response yields null and shows only a toast, with no form.
			new MyBaseTask<String, Intent, CaseHost>(this) {

				@Override
				protected CaseHost doInBackground(String... params) {
					try {
						String url = ServerConnectConfig.getInstance().getBaseServerPath() + "/professions/urban/case?" + NetUtil.getToken();
						String result = NetUtil.executeHttpGet(url);
						if (TextUtils.isEmpty(result)) {
							return null;
						} else {
							Gson gson = new Gson();
							return gson.fromJson(result, CaseHost.class);
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
					return null;
				}

				@Override
				protected void onSuccess(CaseHost result) {
					try {
						if (result == null) {
							Toast.makeText(AllCaseQueryParamsActivity.this, "获取案件配置信息失败", Toast.LENGTH_SHORT).show();
						} else {
							caseHost = result;
							Gson gson = new Gson();
							InputStream io = getAssets().open("cfg/case_query.json");
							GDFormBean gdb = gson.fromJson(new InputStreamReader(io), GDFormBean.class);
							io.close();
							mFlowBeanFragment = new FlowBeanFragment();
							for (GDGroup group : gdb.Groups) {
								for (GDControl ctl : group.Controls) {
									// Controls are matched by their display text, so the labels in
									// the asset template must match these case labels exactly.
									switch (ctl.DisplayName) {
										case "案件级别":
											ctl.ConfigInfo = array2string(result.levels, "== 请选择 ==");
											ctl.DefaultValues = "== 请选择 ==";
											break;
										case "上报时间起":
											// 默认起始时间为一个月前
											Calendar calendar = Calendar.getInstance();
											calendar.setTime(new Date());
											// Calendar is lenient by default, so January minus one
											// becomes December of the previous year. A day that
											// does not exist in the previous month, such as the
											// 31st, rolls forward into the current month.
											calendar.set(Calendar.MONTH, calendar.get(Calendar.MONTH) - 1);
											SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
											String defaultDate = simpleDateFormat.format(calendar.getTime());
											ctl.setValue(defaultDate);
											break;
										case "案件类别":
											ctl.setOnSelectedChangedListener(AllCaseQueryParamsActivity.this);
											break;
										case "案件大类":
											ctl.setOnSelectedChangedListener(AllCaseQueryParamsActivity.this);
											List<String> bigClasses = new ArrayList<>();
											for (EventItem eventItem : result.events) {
												bigClasses.add(eventItem.Key);
											}
											// The placeholder goes first, so bigClass starts as
											// the placeholder and not as a real class.
											bigClasses.add(0, "== 请选择 ==");
											bigClass = bigClasses.get(0);
											ctl.ConfigInfo = array2string(bigClasses, "");
											break;
										// bigClass still holds the placeholder (or "" if this
										// control comes first), which normally matches no event
										// key. The minor-class list then starts with only the
										// placeholder.
										case "案件小类":
											List<String> smallClasses = new ArrayList<>();
											for (EventItem eventItem : result.events) {
												if (eventItem.Key.equals(bigClass)) {
													for (EventDetails d : eventItem.Value) {
														smallClasses.add(d.name);
													}
													break;
												}
											}
											smallClasses.add(0, "== 请选择 ==");
											ctl.ConfigInfo = array2string(smallClasses, "");
											break;
										default:
											break;
									}
								}
							}
							Bundle bundle = new Bundle();
							bundle.putParcelable("GDFormBean", gdb);
							// A query string that scopes the fragment's cached values to this user
							// and key.
							bundle.putString("CacheSearchParam", "userId=" + userID + " and key='案件上报'");
							mFlowBeanFragment.setArguments(bundle);
							mFlowBeanFragment.setCls(AllCaseQueryParamsActivity.class);
							mFlowBeanFragment.setAddEnable(true);
							addFragment(mFlowBeanFragment);
							// The query button is created only after the fragment is added,
							// because its click handler reads the form.
							createBottomView();
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}.myExecute("");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	protected void createBottomView() {
		btnReport = new BottomUnitView(AllCaseQueryParamsActivity.this);
		btnReport.setContent("查询");
		btnReport.setImageResource(R.drawable.handoverform_report);
		addBottomUnitView(btnReport, new OnNoDoubleClickListener() {
			@Override
			public void onNoDoubleClick(View v) {
				String where = buildWhere();
				// The condition travels as a plain string extra, and the list screen applies it.
				startActivity(new Intent(AllCaseQueryParamsActivity.this, AllCaseListActivity.class)
						.putExtra("name", "案件综合查询")
						.putExtra("where", where));
			}

		});
	}

	// 转义单引号，避免输入内容破坏查询条件
	private static String escape(String value) {
		// For example a'b becomes a''b, so the value stays inside its quoted literal.
		return value.replace("'", "''");
	}

	private String buildWhere() {
		// Starting with an always-true term lets every matched field add its own "and ..." clause.
		// If no field is filled, the result is just "1=1 ".
		String where = "1=1 ";
		List<FeedItem> items = mFlowBeanFragment.getFeedbackItems(2);
		// The category value decides whether the major-class filter targets the event or the
		// component column.
		String ctlValue = ((ImageButtonView) mFlowBeanFragment.findViewByName("案件类别")).getValue();
		for (FeedItem item : items) {
			switch (item.Name) {
				case "案件编号":
					if (!TextUtils.isEmpty(item.Value)) {
						where += "and 案件编号 LIKE '%" + escape(item.Value) + "%' ";
					}
					break;
				case "案件流水号":
					if (!TextUtils.isEmpty(item.Value)) {
						where += "and 流水号 LIKE '%" + escape(item.Value) + "%' ";
					}
					break;
				case "上报时间起":
					if (!TextUtils.isEmpty(item.Value)) {
						where += "and 上报时间 >= '" + escape(item.Value) + "' ";
					}
					break;
				case "上报时间止":
					if (!TextUtils.isEmpty(item.Value)) {
						where += "and 上报时间 <= '" + escape(item.Value) + " 23:59:59' ";
					}
					break;
				case "案件级别":
					if (!TextUtils.isEmpty(item.Value) && !item.Value.equals("== 请选择 ==")) {
						where += "and 案件级别 = '" + escape(item.Value) + "' ";
					}
					break;
				case "案件类别":
					if (!TextUtils.isEmpty(item.Value) && !item.Value.equals("== 请选择 ==")) {
						// Only "事件" selects events. Any other non-placeholder value selects
						// components, which is then filtered as a non-empty class column.
						if (item.Value.equals("事件")) {
							where += "and LEN(事件大类) > 0  ";
						} else {
							where += "and LEN(部件大类) > 0  ";
						}
					}
					break;
				case "案件大类":
					if (!TextUtils.isEmpty(item.Value) && !item.Value.equals("== 请选择 ==")) {
						if (ctlValue.equals("事件")) {
							where += "and 事件大类 = '" + escape(item.Value) + "' ";
						} else {
							where += "and 部件大类 = '" + escape(item.Value) + "' ";
						}
					}
					break;
				case "案件小类":
					// The minor class is compared against the case type column.
					if (!TextUtils.isEmpty(item.Value) && !item.Value.equals("== 请选择 ==")) {
						where += "and 案件类型 = '" + escape(item.Value) + "' ";
					}
					break;
				case "案件描述":
					if (!TextUtils.isEmpty(item.Value)) {
						where += "and 案件描述 LIKE '%" + escape(item.Value) + "%' ";
					}
					break;
				case "位置":
					if (!TextUtils.isEmpty(item.Value)) {
						where += "and 案件位置 LIKE '%" + escape(item.Value) + "%' ";
					}
					break;
			}
		}
		return where;
	}

	/**
	 * 转换wkid并识别基格代码
	 */
	private void identifyBgCode(final String params, final boolean convert) {
		new MyBaseTask<String, Integer, List<String>>(AllCaseQueryParamsActivity.this) {

			@Override
			protected List<String> doInBackground(String... arg0) {
				List<String> result = new ArrayList<>();
				try {
					String geometry = arg0[0];
					// params must be "x,y". When convert is set, the WGS84 pair is projected first
					// so that both coordinates are in the configured wkid.
					if (convert) {
						Point point = WkidType.convertFromWGS84(geometry);
						geometry = point.getX() + "," + point.getY();
					}
					String[] coords = geometry.split(",");
					int wkid = WkidType.wkid.value();
					// Builds a point geometry JSON with z fixed at 0, which Uri.encode then
					// escapes for the query string.
					geometry = "{\"x\":" + coords[0] + ",\"y\":" + coords[1] + ",\"spatialReference\":{\"wkid\":" + wkid + "},\"z\":0}";
					String url = ServerConnectConfig.getInstance().getBaseServerPath() + "/professions/urban/code/identify?" +
							"geometry=" + Uri.encode(geometry) +
							"&sr=" + wkid + "&" + NetUtil.getToken();
					String json = NetUtil.executeHttpGet(url);
					ObjectMapper mapper = new ObjectMapper();
					Map<String, Object> map = mapper.readValue(json, Map.class);
					// The grid code is read from grids[0].feature.attributes.BGCode only once. A
					// missing grid throws, and the catch below ends the task without geometry
					// names.
					if (TextUtils.isEmpty(bgCode)) {
						List<Map<String, Object>> gridsList = (List<Map<String, Object>>) map.get("grids");
						Map<String, Object> gridMap = gridsList.get(0);
						Map<String, Object> feature = (Map<String, Object>) gridMap.get("feature");
						Map<String, Object> attributes = (Map<String, Object>) feature.get("attributes");
						bgCode = String.valueOf(attributes.get("BGCode"));
					}
					List<Map<String, Object>> geometryCodes = (List<Map<String, Object>>) map.get("geometryCodes");
					// Collects each geometry code name. Any exception returns whatever was
					// gathered so far, possibly an empty list.
					for (Map<String, Object> m : geometryCodes) {
						result.add(String.valueOf(m.get("name")));
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				return result;
			}

			@Override
			protected void onSuccess(List<String> result) {
				try {
					FeedBackView locationView = (FeedBackView) mFlowBeanFragment.findViewByName("位置");
					// With no names, the code falls back to the ObjPosition attribute of
					// identifyResult when one exists. Otherwise it shows a toast.
					if (result.size() == 0) {
						if (identifyResult == null) {
							Toast.makeText(context, "没有查询到相关位置信息", Toast.LENGTH_SHORT).show();
						} else {
							locationView.setValue(String.valueOf(identifyResult.getAttributes().get("ObjPosition")));
						}
					} else {
						// Only the first returned name is written into the location field.
						locationView.setValue(result.get(0));
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}.myExecute(params);
	}

	@Override
	public void onSelectedChanged(GDControl ctl, String newValue) {
		if (ctl.Name.equals("案件类别")) {
			List<String> bigClasses = new ArrayList<>();
			List<String> smallClasses = new ArrayList<>();
			// Choosing a category rebuilds the major list from events or components, with the
			// placeholder first. It also resets bigClass to the placeholder, so the minor list
			// normally ends up holding only the placeholder.
			if (!newValue.equals("== 请选择 ==")) {
				if (newValue.equals("事件")) {
					for (EventItem eventItem : caseHost.events) {
						bigClasses.add(eventItem.Key);
					}
					bigClasses.add(0, "== 请选择 ==");
					smallClasses.add(0, "== 请选择 ==");
					bigClass = bigClasses.get(0);
					for (EventItem eventItem : caseHost.events) {
						if (eventItem.Key.equals(bigClass)) {
							for (EventDetails d : eventItem.Value) {
								smallClasses.add(d.name);
							}
							break;
						}
					}
				} else {
					bigClasses.add(0, "== 请选择 ==");
					smallClasses.add(0, "== 请选择 ==");
					for (ComponentItem componentItem : caseHost.components) {
						bigClasses.add(componentItem.Key);
					}
					bigClass = bigClasses.get(0);
					for (ComponentItem componentItem : caseHost.components) {
						if (componentItem.Key.equals(bigClass)) {
							for (ComponentDetails d : componentItem.Value) {
								smallClasses.add(d.name);
							}
							break;
						}
					}
				}
			} else {
				bigClasses.add("== 请选择 ==");
				smallClasses.add("== 请选择 ==");
				bigClass = bigClasses.get(0);
			}
			ImageButtonView bigClassView = (ImageButtonView) mFlowBeanFragment.findViewByName("案件大类");
			// The items are replaced directly on the view, and then setValue selects the first
			// entry.
			bigClassView.items = bigClasses;
			bigClassView.setValue(bigClass);
			ImageButtonView smallClassView = (ImageButtonView) mFlowBeanFragment.findViewByName("案件小类");
			smallClassView.items = smallClasses;
			smallClassView.setValue(smallClasses.get(0));
		} else if (ctl.Name.equals("案件大类")) {
			List<String> list = new ArrayList<>();
			String ctlValue = ((ImageButtonView) mFlowBeanFragment.findViewByName("案件类别")).getValue();
			// Remembers the new major class and looks up its minor classes in the same source
			// (events or components) that the current category value selects. An unknown key
			// leaves only the placeholder.
			bigClass = newValue;
			if (ctlValue.equals("事件")) {
				for (EventItem eventItem : caseHost.events) {
					if (eventItem.Key.equals(bigClass)) {
						for (EventDetails d : eventItem.Value) {
							list.add(d.name);
						}
						break;
					}
				}
			} else {
				for (ComponentItem componentItem : caseHost.components) {
					if (componentItem.Key.equals(bigClass)) {
						for (ComponentDetails d : componentItem.Value) {
							list.add(d.name);
						}
						break;
					}
				}
			}
			list.add(0, "== 请选择 ==");
			ImageButtonView ibCaseType = (ImageButtonView) mFlowBeanFragment.findViewByName("案件小类");
			ibCaseType.items = list;
			ibCaseType.setValue(list.get(0));
		}
	}
}
