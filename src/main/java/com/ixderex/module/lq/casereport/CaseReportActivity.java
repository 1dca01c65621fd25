/*
 * Builds a case-report form from the bundled "cfg/case_report.json" definition and fills its
 * choice lists from a case configuration fetched from the server. Depending on the "what" extra,
 * it either lets the user file a new case or shows a stored case read-only or for resubmission.
 * Picking "案件类别" or "案件大类" cascades through onSelectedChanged to rebuild the lists below it. A map
 * point comes back through the "loc" extra in onResume, which fills the coordinate field and,
 * through identifyBgCode, the grid code and the address. doReport checks the form, uploads media,
 * stores a background-report row and posts it, and processResult updates that row and shows the
 * outcome. The fields caseHost, bigClass, bgCode, identifyResult, feedbackInfo and isSuccess are
 * shared by these steps.
 */
package com.ixderex.module.lq.casereport;

import android.content.ContentValues;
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
import com.ixderex.common.util.Battle360Util;
import com.ixderex.common.util.Convert;
import com.ixderex.common.util.NetUtil;
import com.ixderex.common.widget.customview.BottomUnitView;
import com.ixderex.common.widget.customview.FeedBackView;
import com.ixderex.common.widget.customview.ImageButtonView;
import com.ixderex.common.widget.customview.ImageDotView;
import com.ixderex.common.widget.fragment.OkCancelDialogFragment;
import com.ixderex.common.widget.fragment.OkDialogFragment;
import com.ixderex.config.ServerConnectConfig;
import com.ixderex.db.DatabaseHelper;
import com.ixderex.doinback.ReportInBackEntity;
import com.ixderex.entity.FeedItem;
import com.ixderex.entity.WkidType;
import com.ixderex.global.MyBaseTask;
import com.ixderex.module.customform.common.OnNoDoubleClickListener;
import com.ixderex.module.customform.entity.GDControl;
import com.ixderex.module.customform.entity.GDFormBean;
import com.ixderex.module.customform.entity.GDGroup;
import com.ixderex.module.customform.module.FlowBeanFragment;
import com.ixderex.module.gis.SelectMapPointCallback;
import com.ixderex.module.gps.GpsReceiver;
import com.ixderex.module.lq.common.FeedbackInfo;
import com.ixderex.module.lq.common.PostResult;
import com.ixderex.net.HttpRequestJsonParse;

import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.codehaus.jackson.map.ObjectMapper;

/**
 * 案件上报
 */
public class CaseReportActivity extends BaseActivity implements GDControl.OnSelectedChangedListener {

	/**
	 * Values of the "what" intent extra, which every method reads again to choose its mode; a
	 * missing extra counts as NEW_REPORT.
	 */
	public static final int VIEW_ONLY = 1;
	public static final int CACHE_ONLY = 2;
	public static final int NEW_REPORT = 0;
	/**
	 * Set as the activity result once a CACHE_ONLY case has been resolved, so the caller knows its
	 * list has changed.
	 */
	public static final int RESULT_NEED_REFRESH = 1001;

	long userID;
	/**
	 * Server case configuration; it holds the event and component class trees and the level and
	 * source lists. It stays null until the first background task succeeds, and the cascading list
	 * code dereferences it.
	 */
	CaseHost caseHost;
	FlowBeanFragment mFlowBeanFragment;
	/**
	 * For a new report this is rebuilt from the form in doReport; in the other modes it is the
	 * "caseItem" parcel and is sent as it stands.
	 */
	FeedbackInfo feedbackInfo;
	BottomUnitView btnReport;

	/**
	 * Becomes true once a result has been processed, so onPause stops saving the form as a draft.
	 */
	boolean isSuccess = false;
	/**
	 * Map feature picked for a component case; it supplies LayerID, GisCode and a fallback
	 * address, and it is null for events or when nothing was picked.
	 */
	private IdentifyResult identifyResult;
	/**
	 * Big class currently selected in the form, shared between onCreate, onSelectedChanged and
	 * doReport's lookups of small-class codes.
	 */
	private String bigClass = "";
	/**
	 * States passed to processResult.
	 */
	private final int SUCCESS = 1;
	private final int SAVE = 0;
	private final int DELETE = -1;
	
	private String array2string(List<String> arr, String first) {
		return array2string(arr.toArray(new String[arr.size()]), first);
	}
	
	/**
	 * Joins items into a comma list with a trailing comma, putting first at the front when it is
	 * not empty; ["a","b"] with "x" gives "x,a,b," and with "" gives "a,b,"; an empty array with
	 * an empty first gives "".
	 */
	private String array2string(String[] arr, String first) {
		String result = ",";
		if (!TextUtils.isEmpty(first)) {
			result = "," + first + ",";
		}
		for (String item : arr) {
			result += item + ",";
		}
		return result.substring(1);
	}
	
	@SuppressWarnings("unchecked")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		try {
			super.onCreate(savedInstanceState);
			getBaseTextView().setText("案件上报");
			userID = MyApplication.getInstance().getUserID();
			
			// The form can only be built after the case configuration arrives, so every later step
			// runs in onSuccess of this task.
			new MyBaseTask<String, Intent, CaseHost>(this) {

				@Override
				protected CaseHost doInBackground(String... params) {
					try {
						String json = NetUtil.executeHttpGet(ServerConnectConfig.getInstance().getBaseServerPath() + 
								"/professions/urban/case?" + NetUtil.getToken());
						// An empty reply gives a null configuration, which onSuccess reports and
						// then stops without building a form.
						if (TextUtils.isEmpty(json)) return null;
						return new Gson().fromJson(json, CaseHost.class);
					} catch (Exception e) {
						e.printStackTrace();
						return null;
					}
				}
				
				@Override
				protected void onSuccess(CaseHost result) {
					try {
						if (result == null) {
							Toast.makeText(CaseReportActivity.this, "获取案件配置信息失败", Toast.LENGTH_SHORT).show();
							return;
						}
						
						caseHost = result;
						Gson gson = new Gson();
						InputStream inputStream = getAssets().open("cfg/case_report.json");
						GDFormBean bean = gson.fromJson(new InputStreamReader(inputStream), GDFormBean.class);
						String filter = getIntent().getStringExtra("caseType");
						inputStream.close();
						mFlowBeanFragment = new FlowBeanFragment();
						
						// Fills the form definition before the fragment sees it, matching controls
						// by DisplayName: level and source get their lists with a placeholder
						// first entry, and the big-class list comes from the event keys.
						for (GDGroup group : bean.Groups) {
							for (GDControl control : group.Controls) {
								switch (control.DisplayName) {
								case "案件级别":
									control.ConfigInfo = array2string(result.levels, "== 请选择 ==");
									control.DefaultValues = "一般案件";
									break;
								case "坐标":
									// An "xy" extra gives the coordinate a fixed value; otherwise
									// it defaults to the last GPS fix.
									if (getIntent().hasExtra("xy")) {
										control.Value = getIntent().getStringExtra("xy");
									} else {
										control.DefaultValues = GpsReceiver.getInstance().getLastLocalLocation().toXY();
									}
									break;
								case "案件来源":
									control.ConfigInfo = array2string(result.sources, "== 请选择 ==");
									break;
								case "案件类别":
									control.setOnSelectedChangedListener(CaseReportActivity.this);
									break;
								case "案件大类":
									control.setOnSelectedChangedListener(CaseReportActivity.this);
									List<String> items = new ArrayList<>();
									for (EventItem item : result.events) {
										if (MyApplication.isXinTanApp(context)) {
											items.add(item.Key);
										} else {
											items.add(item.Key);
										}
									}
									// The first event key becomes the initial big class, so "案件小类"
									// gets that class's names. An empty events list throws here,
									// and the catch at the end leaves the form unbuilt.
									bigClass = items.get(0);
									control.ConfigInfo = array2string(items, "");
									break;
								case "案件小类":
									List<String> items2 = new ArrayList<>();
									for (EventItem item : result.events) {
										if (item.Key.equals(bigClass)) {
											for (EventDetails details : item.Value) {
												items2.add(details.name);
											}
											break;
										}
									}
									control.ConfigInfo = array2string(items2, "");
									break;
								default:
									break;
								}
							}
						}
						
						// New reports get an editable form with a draft cache keyed by user and
						// "案件上报", the same key that onPause saves under and processResult deletes.
						if (getIntent().getIntExtra("what", NEW_REPORT) == NEW_REPORT) {
							Bundle bundle = new Bundle();
							bundle.putParcelable("GDFormBean", bean);
							bundle.putString("CacheSearchParam", "userId=" + userID + " and key='案件上报'");
							mFlowBeanFragment.setArguments(bundle);
							mFlowBeanFragment.setCls(CaseReportActivity.class);
							mFlowBeanFragment.setAddEnable(true);
							mFlowBeanFragment.setBeanFragmentOnCreate(new FlowBeanFragment.BeanFragmentOnCreate() {

								@Override
								public void onCreated() {
									// Runs once the fragment has created its views, because
									// findViewByName needs them.
									final ImageDotView position = (ImageDotView) mFlowBeanFragment.findViewByName("坐标");
									position.getButton().setOnClickListener(new View.OnClickListener() {
										
										@Override
										public void onClick(View v) {
											try {
												String value = ((FeedBackView)mFlowBeanFragment.findViewByName("案件类别")).getValue();
												// The map picker needs the case class, so it is
												// refused until one is set.
												if (TextUtils.isEmpty(value)) {
													Toast.makeText(CaseReportActivity.this, "请先选择案件类别", Toast.LENGTH_SHORT).show();
													return;
												}
												SelectMapPointCallback callback = new SelectMapPointCallback(
														CaseReportActivity.this, position.getValue(), value);
												MyApplication.getInstance().sendToBaseMapHandle(callback);
											} catch (Exception e) {
												e.printStackTrace();
											}
										}
									});
									
									// identify address by location value
									String location = position.getValue();
									// The form value here is a WGS84 fix, so identifyBgCode
									// converts it before querying the grid code and address.
									identifyBgCode(location, true);
									
									String caseType = getIntent().getStringExtra("caseType");
									ImageButtonView caseClass = (ImageButtonView) mFlowBeanFragment.findViewByName("案件类别");
									// The case class is fixed by the "caseType" extra: "部件案件"
									// gives "部件" and anything else gives "事件". onSelectedChanged
									// is called directly to rebuild the dependent lists, and the
									// control is then hidden.
									if (!TextUtils.isEmpty(caseType) && caseType.equalsIgnoreCase("部件案件")) {
										caseClass.setValue("部件");
										onSelectedChanged((GDControl) caseClass.getTag(), "部件");
									} else {
										caseClass.setValue("事件");
										onSelectedChanged((GDControl) caseClass.getTag(), "事件");
									}
									caseClass.setVisibility(View.GONE);
								}
							});
						} else {
							// Stored cases are shown from the "caseItem" parcel, with every
							// control read-only and filled by matching control.Name to these
							// items.
							feedbackInfo = getIntent().getParcelableExtra("caseItem");
							ArrayList<FeedItem> items2 = new ArrayList<>();
							items2.add(new FeedItem("投诉人姓名", "", feedbackInfo.Form.UserName));
							items2.add(new FeedItem("投诉人电话", "", feedbackInfo.Form.UserTel));
							items2.add(new FeedItem("案件级别", "", feedbackInfo.Form.Level));
							items2.add(new FeedItem("案件来源", "", feedbackInfo.Form.Source));
							items2.add(new FeedItem("案件类别", "", feedbackInfo.CaseClass));
							items2.add(new FeedItem("案件大类", "", feedbackInfo.BigClass));
							items2.add(new FeedItem("案件小类", "", feedbackInfo.SmallClass));
							items2.add(new FeedItem("案件描述", "", feedbackInfo.Form.Desc));
							items2.add(new FeedItem("坐标", "", feedbackInfo.getPosition()));
							items2.add(new FeedItem("位置", "", feedbackInfo.Form.Addr));
							// A viewed case shows the uploaded before-media URLs, changing their
							// ";" separators to the form's ","; a cached case shows its local file
							// names from LocalMedias.
							if (getIntent().getIntExtra("what", NEW_REPORT) == VIEW_ONLY) {
								items2.add(new FeedItem("处理前多媒体", "", feedbackInfo.Form.BeforeMedia.replace(";", ",")));
							} else {
								items2.add(new FeedItem("处理前多媒体", "", feedbackInfo.LocalMedias[0]));
							}
							items2.add(new FeedItem("处理中照片", "", feedbackInfo.LocalMedias[1]));
							items2.add(new FeedItem("处理后照片", "", feedbackInfo.LocalMedias[2]));
							
							for (GDGroup group : bean.Groups) {
								for (GDControl control : group.Controls) {
									control.IsRead = "true";
									for (FeedItem item : items2) {
										if (control.Name.equals(item.Name)) {
											control.Value = item.Value;
											break;
										}
									}
								}
							}
							Bundle bundle = new Bundle();
							bundle.putParcelable("GDFormBean", bean);
							mFlowBeanFragment.setArguments(bundle);
							mFlowBeanFragment.setCls(CaseReportActivity.class);
							mFlowBeanFragment.setAddEnable(false);
						}
						
						addFragment(mFlowBeanFragment);
						createBottomView();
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
		// VIEW_ONLY gets no buttons, CACHE_ONLY gets a delete button and a report button, and
		// NEW_REPORT gets only the report button.
		if (getIntent().getIntExtra("what", NEW_REPORT) == VIEW_ONLY) return;
		if (getIntent().getIntExtra("what", NEW_REPORT) == CACHE_ONLY) {
			BottomUnitView btnEdit = new BottomUnitView(this);
			btnEdit.setContent("删除");
			btnEdit.setImageResource(R.drawable.handoverform_report);
			addBottomUnitView(btnEdit, new OnNoDoubleClickListener() {
				@Override
				public void onNoDoubleClick(View v) {
					OkCancelDialogFragment dialog = new OkCancelDialogFragment("是否确认删除？");
					dialog.setLeftBottonText("确定");
					dialog.setRightBottonText("取消");
					dialog.setOnLeftButtonClickListener(new OkCancelDialogFragment.OnLeftButtonClickListener() {
						@Override
						public void onLeftButtonClick(View v) {
							// Deletes the cached row by the stored case's Key and shows the
							// outcome through processResult.
							processResult(DELETE, feedbackInfo.Key);
						}
					});
					dialog.show(getSupportFragmentManager(), "");
				}
			});
		}
		
		btnReport = new BottomUnitView(this);
		btnReport.setContent("上报");
		btnReport.setImageResource(R.drawable.handoverform_report);
		addBottomUnitView(btnReport, new OnNoDoubleClickListener() {
			@Override
			public void onNoDoubleClick(View v) {
				OkCancelDialogFragment dialog = new OkCancelDialogFragment("是否确认上报？");
				dialog.setLeftBottonText("确定");
				dialog.setRightBottonText("取消");
				dialog.setOnLeftButtonClickListener(new OkCancelDialogFragment.OnLeftButtonClickListener() {
					@Override
					public void onLeftButtonClick(View v) {
						doReport(false);
					}
				});
				dialog.show(getSupportFragmentManager(), "");
			}
		});
	}

	private void processResult(int state, String key) {
		// Marking success stops onPause from saving the form again as a draft, and a new report's
		// draft cache is cleared just below; a cached case leaves the user's new-report draft alone.
		isSuccess = true;
		String message = "处理成功";
		if (state == SUCCESS) {
			message = "上报成功";
			ContentValues values = new ContentValues();
			// SUCCESS marks the stored row with status 3. DELETE removes it. SAVE leaves it
			// queued.
			values.put("status", 3);
			DatabaseHelper.getInstance().update(ReportInBackEntity.class, values, "key='" + key + "'");
		} else if (state == DELETE) {
			message = "删除成功";
			DatabaseHelper.getInstance().delete(ReportInBackEntity.class, "key='" + key + "'");
		} else if (state == SAVE) {
			message = "保存成功";
		}
		if (getIntent().getIntExtra("what", NEW_REPORT) == NEW_REPORT)
			mFlowBeanFragment.deleteCacheData(userID, "案件上报");
		
		// The dialog cannot be cancelled, so leaving the screen always goes through its button;
		// for a cached case that button also sets RESULT_NEED_REFRESH.
		OkDialogFragment dialog = new OkDialogFragment(message);
		dialog.setOnButtonClickListener(new OkDialogFragment.OnButtonClickListener() {
			@Override
			public void onButtonClick(View v) {
				if (getIntent().getIntExtra("what", NEW_REPORT) == CACHE_ONLY) {
					setResult(CaseReportActivity.RESULT_NEED_REFRESH);
				}
				onBackPressed();
			}
		});
		dialog.setCancelable(false);
		dialog.show(getSupportFragmentManager(), "");
	}
	
	private void doReport(boolean justSave) {
		try {
			// Nothing can be reported before the configuration has built the form.
			if (mFlowBeanFragment == null) return;
			
			// Only a new report is read from the form and checked here; a cached case skips all
			// checks and is resent as stored.
			if (getIntent().getIntExtra("what", NEW_REPORT) == NEW_REPORT) {
				List<FeedItem> items = mFlowBeanFragment.getFeedbackItems(1);
				feedbackInfo = new FeedbackInfo();
				for (FeedItem item: items) {
					switch (item.Name) {
					case "案件级别":
						feedbackInfo.Form.Level = item.Value;
						break;
					case "案件类别":
						feedbackInfo.CaseClass = item.Value;
						feedbackInfo.Form.CaseType = item.Value;
						break;
					case "案件大类":
						bigClass = feedbackInfo.BigClass = item.Value;
						break;
					// This uses CaseClass and bigClass, so it depends on the "案件类别" and "案件大类"
					// items coming earlier in the list. It copies class, code and name from the
					// matching event or component detail into the form.
					case "案件小类":
						feedbackInfo.SmallClass = item.Value;
						if (feedbackInfo.CaseClass.equals("事件")) {
							for (EventItem event : caseHost.events) {
								if (event.Key.equals(bigClass)) {
									for (EventDetails eventDetails: event.Value) {
										if (eventDetails.name.equals(item.Value)) {
											feedbackInfo.Form.EventClass = feedbackInfo.BigClass;
											feedbackInfo.Form.EventCode = eventDetails.code;
											feedbackInfo.Form.EventType = eventDetails.name;
											break;
										}
									}
								}
							}
						} else {
							for (ComponentItem component: caseHost.components) {
								if (component.Key.equals(bigClass)) {
									for (ComponentDetails componentDetails : component.Value) {
										if (componentDetails.name.equals(item.Value)) {
											feedbackInfo.Form.CompClass = feedbackInfo.BigClass;
											feedbackInfo.Form.CompCode = componentDetails.code;
											feedbackInfo.Form.CompType = componentDetails.name;
											break;
										}
									}
								}
							}
						}
						break;
					case "案件描述":
						feedbackInfo.Form.Desc = item.Value;
						break;
					case "坐标":
						String value = item.Value;
						// An empty coordinate becomes "0,0", which the check further down rejects;
						// "120.5,36.7" gives Lon 120.5 and Lat 36.7.
						if (TextUtils.isEmpty(value)){
							value = "0,0";
						}
						feedbackInfo.Form.Lon = Double.parseDouble(value.split(",")[0]);
						feedbackInfo.Form.Lat = Double.parseDouble(value.split(",")[1]);
						break;
					case "位置":
						feedbackInfo.Form.Addr = item.Value;
						break;
					case "处理前多媒体":
						feedbackInfo.LocalMedias[0] = item.Value;
						break;
					}
				}
				feedbackInfo.Form.Source = "监督上报";
				// This replaces the case-class value set above, so the CaseType sent is the
				// small-class name.
				feedbackInfo.Form.CaseType = feedbackInfo.SmallClass;
				
				if (identifyResult != null) {
					// featureId must parse as a long; if it does not, the exception reaches the
					// outer catch and the report is dropped without a message.
					String featureId = String.valueOf(identifyResult.getAttributes().get("featureId"));
					feedbackInfo.Form.LayerID = identifyResult.getLayerId();
					feedbackInfo.Form.GisCode = Long.valueOf(featureId);
				} else {
					feedbackInfo.Form.LayerID = -1L;
					feedbackInfo.Form.GisCode = -1L;
					// Without a picked map feature, a component case is refused unless
					// isQingZhouApp is true, while an event case goes on with -1 IDs.
					if (!MyApplication.isQingZhouApp(this) && feedbackInfo.CaseClass.equals("部件")) {
						Toast.makeText(this, "请先从地图中选取部件", Toast.LENGTH_SHORT).show();
						return;
					}
				}
				
				// bgCode is filled asynchronously by identifyBgCode, so reporting before that
				// lookup returns fails this check.
				feedbackInfo.Form.NetSqure = bgCode;
				if (TextUtils.isEmpty(feedbackInfo.Form.NetSqure)) {
					Toast.makeText(this, "网格信息缺失，请检查GPS信号或者从地图点选", Toast.LENGTH_SHORT).show();
					return;
				}
				
				if (feedbackInfo.Form.Lon == 0 && feedbackInfo.Form.Lat == 0) {
					Toast.makeText(this, "坐标信息缺失，请检查GPS信号或者从地图点选", Toast.LENGTH_SHORT).show();
					return;
				}
				
				if (TextUtils.isEmpty(feedbackInfo.Form.EventClass)
						&& TextUtils.isEmpty(feedbackInfo.Form.CompClass)) {
					Toast.makeText(this, "大类信息缺失，请检查后再上报", Toast.LENGTH_SHORT).show();
					return;
				}
				
				String[] LocalMedias = feedbackInfo.LocalMedias;
				// Slot 0 must list at least two files separated by a comma, for example
				// "near.jpg,far.jpg".
				if (LocalMedias == null || LocalMedias.length < 1 || TextUtils.isEmpty(LocalMedias[0]) || !LocalMedias[0].contains(",")) {
					Toast.makeText(this, "最少需要一近一远两张图，请检查后再上报", Toast.LENGTH_SHORT).show();
					return;
				}
			}
			
			new MyBaseTask<Boolean, Intent, PostResult>(this) {
				ReportInBackEntity dbEntity;
				// Shadows the method parameter; it is set from params[0] so that onSuccess can
				// tell a save from a failed report.
				boolean justSave;
				
				@Override
				protected void onPreExecute() {
					super.onPreExecute();
					// Blocks repeated reports while the task runs; onSuccess enables the button
					// again.
					btnReport.setClickable(false);
				}
				
				@Override
				protected PostResult doInBackground(Boolean... params) {
					PostResult post = new PostResult();
					try {
						// calcLimitTime runs on every path, so it also runs when the case is only
						// saved.
						feedbackInfo.calcLimitTime(context);
						justSave = params[0];
						// A save only stores the row and returns without any network call.
						if (justSave) {
							insertDB(false);
							post.transition = false;
							post.message = "案件上报暂存";
							return post;
						}
						
						String url = ServerConnectConfig.getInstance().getBaseServerPath() +
								"/professions/urban/case/upload?number=&field=&token=" +
								MyApplication.getInstance().getUserBean().Token +
								"&t=";
						String pic_temp = Battle360Util.getFixedPath(Battle360Util.GlobalPath.Media);
						int k = -1;
						// k indexes the four media slots: 0 is BeforeMedia, 1 MiddleMedia, 2
						// AfterMedia, and any later index is CzxcMedia.
						for (String pics : feedbackInfo.LocalMedias) {
							k++;
							if (TextUtils.isEmpty(pics)) {
								pics = "";
							} else {
								// A slot that already has remote URLs is skipped, so resending a
								// cached case does not upload its files again.
								if (k == 0 && !TextUtils.isEmpty(feedbackInfo.Form.BeforeMedia)
										|| k == 1 && !TextUtils.isEmpty(feedbackInfo.Form.MiddleMedia)
										|| k == 2 && !TextUtils.isEmpty(feedbackInfo.Form.AfterMedia)
										|| k == 3 && !TextUtils.isEmpty(feedbackInfo.Form.CzxcMedia))
									continue;
								String remoteMedias = "";
								// Uploads each comma-separated local file name from the media
								// folder, with a fresh timestamp on each URL, and joins the
								// returned URLs with ";", so "a.jpg,b.jpg" becomes "url1;url2".
								// One failed file aborts the whole report.
								for (String mp : pics.split(",")) {
									File file = new File(pic_temp + "/" + mp);
									String rtn = HttpRequestJsonParse.fromFile(url + new Date().getTime(), file, null);
									FileUploadRtnInfo rtnInfo = new Gson().fromJson(rtn, FileUploadRtnInfo.class);
									if (rtnInfo.success)
										remoteMedias += ";" + rtnInfo.fileUrl;
									else
										throw new Exception("多媒体上报失败");
								}
								if (remoteMedias.length() > 0) remoteMedias = remoteMedias.substring(1);
								pics = remoteMedias;
							}
							if (k == 0)
								feedbackInfo.Form.BeforeMedia = pics;
							else if (k == 1)
								feedbackInfo.Form.MiddleMedia = pics;
							else if (k == 2)
								feedbackInfo.Form.AfterMedia = pics;
							else
								feedbackInfo.Form.CzxcMedia = pics;
						}
						// The row is stored or updated with the remote media URLs before posting,
						// and its stored data is what gets posted.
						insertDB(true);
						
						String result = NetUtil.executeHttpPost(getReportUrl(), dbEntity.getData());
						// Gson gives null for an empty reply, which counts as a failed report.
						PostResult posted = new Gson().fromJson(result, PostResult.class);
		                return posted != null ? posted : post;
					} catch (Exception e) {
						e.printStackTrace();
						post.transition = false;
						post.message = e.getMessage();
						return post;
					} finally {
						// If an exception came before insertDB, this still stores the case so it
						// can be saved or dropped from the failure dialog.
						if (dbEntity == null) {
							insertDB(true);
						}
					}
				}
				
				private String getReportUrl() {
					return ServerConnectConfig.getInstance().getBaseServerPath() +
							"/professions/urban/case/launch?token=" +
							MyApplication.getInstance().getUserBean().Token + "&t=" +
							new Date().getTime();
				}
				
				// A case with no Key gets a new row under a random UUID key. A case with a Key has
				// its data column refreshed only when updateData is set, and its row is then
				// reloaded so that dbEntity always holds the row.
				private void insertDB(boolean updateData) {
					if (TextUtils.isEmpty(feedbackInfo.Key)) {
						String url = getReportUrl();
						String data = new Gson().toJson(feedbackInfo);
						dbEntity = new ReportInBackEntity(data, userID, 1, url, UUID.randomUUID()
								.toString(), "案件上报", mFlowBeanFragment.getAbsolutePaths(),
		                        mFlowBeanFragment.getRelativePaths());
						dbEntity.insert();
					} else {
						String key = "key='" + feedbackInfo.Key + "'";
						if (updateData) {
							String data = new Gson().toJson(feedbackInfo);
							ContentValues values = new ContentValues();
							values.put("data", data);
							DatabaseHelper.getInstance().update(ReportInBackEntity.class, values, key);
						}
						dbEntity = DatabaseHelper.getInstance().queryScalar(ReportInBackEntity.class, key);
					}
				}

				@Override
				protected void onSuccess(PostResult post) {
					try {
						btnReport.setClickable(true);
						// transition true means the server accepted the case. A save goes straight
						// to SAVE. Any other result asks whether to drop the row or leave it
						// queued.
						if (post.transition) {
							processResult(SUCCESS, dbEntity.getKey());
						} else if (justSave) {
							processResult(SAVE, dbEntity.getKey());
						} else {
							OkCancelDialogFragment dialog = new OkCancelDialogFragment("上报失败，是否保存至后台等待上传？");
							dialog.setLeftBottonText("放弃");
							dialog.setRightBottonText("保存");
							dialog.setOnLeftButtonClickListener(new OkCancelDialogFragment.OnLeftButtonClickListener() {
								@Override
								public void onLeftButtonClick(View v) {
									processResult(DELETE, dbEntity.getKey());
								}
							});
							dialog.setOnRightButtonClickListener(new OkCancelDialogFragment.OnRightButtonClickListener() {
								@Override
								public void onRightButtonClick(View v) {
									processResult(SAVE, dbEntity.getKey());
								}
							});
							dialog.show(getSupportFragmentManager(), "");
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}.myExecute(justSave);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		// New-report drafts are saved each time the screen pauses, unless a result has been
		// processed or the form was never built.
		if (!isSuccess && mFlowBeanFragment != null
		        && getIntent().getIntExtra("what", NEW_REPORT) == NEW_REPORT) {
			mFlowBeanFragment.saveCacheData(userID, "案件上报");
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		String loc = getIntent().getStringExtra("loc");
		// This only runs when the intent carries a "loc" value, and once the case configuration
		// has built the form (a screen rebuilt with "loc" resumes before that).
		if (TextUtils.isEmpty(loc) || mFlowBeanFragment == null || mFlowBeanFragment.findViewByName("案件类别") == null) return;
		
		// identifyBgCode fills bgCode only when it is empty, so clearing it makes the new point's
		// grid code replace the old one. A picked component's own BGCode, set just below, is kept
		// instead.
		bgCode = "";
		String caseClass = ((FeedBackView)mFlowBeanFragment.findViewByName("案件类别")).getValue();
		if (caseClass.equals("部件")) {
			identifyResult = (IdentifyResult) getIntent().getSerializableExtra("identifyResult");
			if (identifyResult != null) {
				bgCode = String.valueOf(identifyResult.getAttributes().get("BGCode"));
				String objCode = String.valueOf(identifyResult.getAttributes().get("ObjCode"));
				
				// Finds the first component detail whose code equals the feature's ObjCode. It
				// sets the big class, which rebuilds the small-class list through
				// onSelectedChanged, and then selects the small class.
				markLoop:
				for (ComponentItem component:caseHost.components) {
					for(ComponentDetails clsItem: component.Value) {
						if (clsItem.code.equals(objCode)) {
							ImageButtonView bigView = (ImageButtonView) mFlowBeanFragment.findViewByName("案件大类");
							bigView.setValue(component.Key);
							onSelectedChanged((GDControl) bigView.getTag(), component.Key);
							((FeedBackView)mFlowBeanFragment.findViewByName("案件小类")).setValue(clsItem.name);
							break markLoop;
						}
					}
				}
			}
		} else {
			identifyResult = null;
		}
		
		// The "loc" point is converted to WGS84 only for display in the coordinate field.
		new MyBaseTask<String, Integer, Point>(this) {
			@Override
			protected Point doInBackground(String... params) {
				return WkidType.convertToWGS84(params[0]);
			}
			
			@Override
			protected void onSuccess(Point point) {
				String value = Convert.FormatPoint(point);
				((FeedBackView)mFlowBeanFragment.findViewByName("坐标")).setValue(value);
			}
		}.myExecute(loc);
		
		// The point is passed unconverted, so isWGS84 is false and no conversion runs before the
		// grid query.
		identifyBgCode(loc, false);
	}
	
	/**
	 * Grid code needed by doReport; identifyBgCode writes it from a background thread and onResume
	 * resets it.
	 */
	private String bgCode = "";

	@Override
	protected void onStart() {
		super.onStart();
	}
	
	@Override
	protected void onRestart() {
		super.onRestart();
	}
	
	@SuppressWarnings("unchecked")
	private void identifyBgCode(String loc, final boolean isWGS84) {
		new MyBaseTask<String, Integer, List<String>>(this) {
			@Override
			protected List<String> doInBackground(String... params) {
				List<String> values = new ArrayList<>();
				try {
					String coords = params[0];
					if (isWGS84) {
						Point point = WkidType.convertFromWGS84(coords);
						coords = point.getX() + "," + point.getY();
					}
					String[] xyArr = coords.split(",");
					int wkid = WkidType.wkid.value();
					// Sends the point as geometry JSON, for example
					// {"x":X,"y":Y,"spatialReference":{"wkid":W},"z":0}, URL-encoded with the same
					// wkid as sr.
					String geometry = "{\"x\":" + xyArr[0] + ",\"y\":" + xyArr[1]
							+ ",\"spatialReference\":{\"wkid\":" + wkid + "},\"z\":0}";
					String json = NetUtil.executeHttpGet(ServerConnectConfig.getInstance().getBaseServerPath()
							+ "/professions/urban/code/identify?geometry=" + Uri.encode(geometry)
							+ "&sr=" + wkid + "&" + NetUtil.getToken());
					ObjectMapper mapper = new ObjectMapper();
					Map<String, Object> map = mapper.readValue(json, Map.class);
					// Takes BGCode from the first grid's feature attributes, and only when no code
					// is set yet.
					if (TextUtils.isEmpty(bgCode)) {
						bgCode = String.valueOf(((Map<String, Object>) ((Map<String, Object>) ((List<Map<String, Object>>) map
								.get("grids")).get(0).get("feature")).get("attributes")).get("BGCode"));
					}
					for (Map<String, Object> item : (List<Map<String, Object>>) map.get("geometryCodes")) {
						values.add(String.valueOf(item.get("name")));
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				return values;
			}

			@Override
			protected void onSuccess(List<String> values) {
				try {
					FeedBackView address = (FeedBackView)mFlowBeanFragment.findViewByName("位置");
					// With no names, the picked feature's ObjPosition becomes the address if there
					// is one; otherwise the user is told nothing was found. With names, the first
					// one is used.
					if (values.size() == 0) {
						if (identifyResult == null) {
							Toast.makeText(context, "没有查询到相关位置信息", Toast.LENGTH_SHORT).show();
						} else {
							address.setValue(String.valueOf(identifyResult.getAttributes().get("ObjPosition")));
						}
					} else {
						address.setValue(values.get(0));
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}.myExecute(loc);
	}
	
	@Override
	public void onSelectedChanged(GDControl control, String value) {
		// A change of case class switches both lists between the event and component trees,
		// selecting the first big class and its first small class.
		if (control.Name.equals("案件类别")) {
			List<String> bigValues = new ArrayList<>();
			List<String> smallValues = new ArrayList<>();
			
			if (value.equals("事件")) {
				for (EventItem event : caseHost.events) {
					bigValues.add(event.Key);
				}
				// An empty tree, or a first class with no details, throws on get(0) here or below.
				bigClass = bigValues.get(0);
				for (EventItem event : caseHost.events) {
					if (event.Key.equals(bigClass)) {
						for (EventDetails details : event.Value) {
							smallValues.add(details.name);
						}
						break;
					}
				}
			} else {
				for (ComponentItem com : caseHost.components) {
					bigValues.add(com.Key);
				}
				bigClass = bigValues.get(0);
				for (ComponentItem com: caseHost.components) {
					if (com.Key.equals(bigClass)) {
						for (ComponentDetails details : com.Value) {
							smallValues.add(details.name);
						}
						break;
					}
				}
			}
			ImageButtonView bigView = (ImageButtonView) mFlowBeanFragment.findViewByName("案件大类");
			bigView.items = bigValues;
			bigView.setValue(bigClass);
			ImageButtonView smallView = (ImageButtonView) mFlowBeanFragment.findViewByName("案件小类");
			smallView.items = smallValues;
			smallView.setValue(smallValues.get(0));
		} else if (control.Name.equals("案件大类")) {
			List<String> values = new ArrayList<>();
			
			String caseClass = ((ImageButtonView)mFlowBeanFragment.findViewByName("案件类别")).getValue();
			bigClass = value;
			if (caseClass.equals("事件")) {
				for (EventItem event:caseHost.events) {
					if (event.Key.equals(bigClass)) {
						for (EventDetails details:event.Value) {
							values.add(details.name);
						}
						break;
					}
				}
			} else {
				for (ComponentItem com: caseHost.components) {
					if (com.Key.equals(bigClass)) {
						for (ComponentDetails details : com.Value) {
							values.add(details.name);
						}
						break;
					}
				}
			}
			ImageButtonView smallView = (ImageButtonView) mFlowBeanFragment.findViewByName("案件小类");
			smallView.items = values;
			smallView.setValue(values.get(0));
		}
	}
	
}
