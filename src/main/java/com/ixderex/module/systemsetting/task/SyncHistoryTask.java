/*
 * Background task that rebuilds the user's locally stored case records from the server.
 * doInBackground runs syncMyEvent and then syncMyCase. Each one sends a count-only query, then a
 * second query sized from that count, turns matching CaseInfo entries into FeedbackInfo JSON,
 * deletes the user's earlier status-3 rows of the same types and inserts the new ones. Both read
 * baseURL and userID from MyBaseTask. onSuccess shows the returned text as a toast.
 */
package com.ixderex.module.systemsetting.task;

import android.content.Context;
import android.text.TextUtils;
import android.widget.Toast;

import com.google.gson.Gson;
import com.ixderex.common.util.NetUtil;
import com.ixderex.db.DatabaseHelper;
import com.ixderex.doinback.ReportInBackEntity;
import com.ixderex.global.MyBaseTask;
import com.ixderex.module.lq.common.CaseInfo;
import com.ixderex.module.lq.common.FeedbackInfo;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.codehaus.jackson.map.ObjectMapper;

/**
 * 同步历史数据任务
 */
public class SyncHistoryTask extends MyBaseTask<String, Integer, String> {

	public SyncHistoryTask(Context context) {
		super(context);
	}

	@Override
	protected String doInBackground(String... params) {
		try {
			// Each sync method catches its own exceptions, so a failure in syncMyEvent does not
			// stop syncMyCase from running.
			syncMyEvent();// 同步我的案件
			syncMyCase();// 同步我处理的案件
		} catch (Exception e) {
			e.printStackTrace();
		}
		return "同步完成";
	}

	/**
	 * 同步我的案件
	 */
	private String syncMyEvent() {
		try {
			String urlStr = baseURL
					+ "/Case/FlowServer/instances/tasks/Launch/query?pageIndex=1&pageSize=20&flg=0&desc=true&order=trigger_stamp&keyWord=&where=&flowId=41010100&all=false&items=4&pageCount=1&returnCountOnly=true&"
					+ NetUtil.getToken();
			String res = NetUtil.executeHttpGet(urlStr);
			Map map = new ObjectMapper().readValue(res, Map.class);
			// 按总数多取一些,保证一次取全
			int total = Integer.valueOf(map.get("count").toString()) + 10;
			urlStr = baseURL
					+ "/Case/FlowServer/instances/tasks/Launch/query?pageIndex=1&pageSize=" + total
					+ "&flg=0&desc=true&order=trigger_stamp&keyWord=&where=&flowId=41010100&all=false&items=3&pageCount=1&returnCountOnly=false&"
					+ NetUtil.getToken();
			res = NetUtil.executeHttpGet(urlStr);
			CaseInfo[] list = new Gson().fromJson(res, CaseInfo[].class);
			// A null parse result, such as an empty response, returns without touching stored
			// rows, whereas an empty array clears them.
			if (list == null) {
				return"";
			}
			// A non-numeric userID throws here, and the outer catch leaves the database unchanged.
			long userId = Long.valueOf(userID);
			if (list.length == 0) {
				DatabaseHelper.getInstance().delete(ReportInBackEntity.class,
						"type='案件上报' and userId=" + userId
								+ " and status=3");
				return"";
			}
			// 上报的URL
			String reportUrl = baseURL + "/professions/urban/case/launch?"
					+ NetUtil.getToken();
			// Entries are collected first and old rows are deleted only after the loop, so any
			// network or parse failure up to this point keeps the previous records.
			List<ReportInBackEntity> listSuccess = new ArrayList<ReportInBackEntity>();
			for (CaseInfo info : list) {
				try {
					// Only tasks at the report node are kept. A null nodeName or form throws
					// inside the per-item try, which skips that entry and moves on to the next.
					if (info.nodeName.equalsIgnoreCase("上报案件")) {
						FeedbackInfo feedbackInfo = info.toFeedbackInfo();
						String content = new Gson().toJson(feedbackInfo);
						String localId = UUID.randomUUID().toString();
						// The first local media path becomes the photo. An empty array throws and
						// skips the entry.
						String photoUrl = feedbackInfo.LocalMedias[0];
						// Status 3 and the type must match the delete filter below, so the next
						// sync replaces exactly these rows.
						ReportInBackEntity successEntity = new ReportInBackEntity(
								content, userId, 3, reportUrl,
								localId, "案件上报", "", photoUrl);
						// 上报时间
						if (!TextUtils.isEmpty(info.form.reporterTime)) {
							successEntity
									.setCreateTime(info.form.reporterTime);
						}
						listSuccess.add(successEntity);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			// 删除之前的结果
			DatabaseHelper.getInstance().delete(ReportInBackEntity.class,
					"type='案件上报' and userId=" + userId
							+ " and status=3");
			// 保存新结果
			for (ReportInBackEntity entity : listSuccess) {
				// Rows are inserted one at a time. If one insert throws, the rest are not saved,
				// and the old rows are already deleted.
				entity.insert();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return"";
	}

	/**
	 * 同步我处理的案件
	 */
	private String syncMyCase() {
		try {
			String urlStr = baseURL
					+ "/Case/FlowServer/instances/tasks/Already/query?pageIndex=1&pageSize=20&flg=0&desc=true&order=trigger_stamp&keyWord=&where=&flowId=41010100&all=false&items=4&pageCount=1&returnCountOnly=true&"
					+ NetUtil.getToken();
			String res = NetUtil.executeHttpGet(urlStr);
			Map map = new ObjectMapper().readValue(res, Map.class);
			// 按总数多取一些,保证一次取全
			int total = Integer.valueOf(map.get("count").toString()) + 10;
			urlStr = baseURL
					+ "/Case/FlowServer/instances/tasks/Already/query?pageIndex=1&pageSize=" + total
					+ "&flg=0&desc=true&order=trigger_stamp&keyWord=&where=&flowId=41010100&all=false&items=3&pageCount=1&returnCountOnly=false&"
					+ NetUtil.getToken();
			res = NetUtil.executeHttpGet(urlStr);
			CaseInfo[] list = new Gson().fromJson(res, CaseInfo[].class);
			if (list == null) {
				return"";
			}
			long userId = Long.valueOf(userID);
			// This delete covers both feedback types, since a single query feeds both of them.
			if (list.length == 0) {
				DatabaseHelper.getInstance().delete(
						ReportInBackEntity.class,
						"(type='核实反馈' or type='核查反馈') and userId="
								+ userId + " and status=3");
				return"";
			}
			// 上报的URL
			String reportUrl = baseURL + "/professions/urban/case/launch?"
					+ NetUtil.getToken();
			List<ReportInBackEntity> listSuccess = new ArrayList<ReportInBackEntity>();
			for (CaseInfo info : list) {
				try {
					String type;
					// The node name picks the stored type. For example, a task at "处置核查" is saved
					// as "核查反馈", and tasks at any other node are skipped.
					if (info.nodeName.equalsIgnoreCase("投诉核实")) {
						type = "核实反馈";
					} else if (info.nodeName.equalsIgnoreCase("处置核查")) {
						type = "核查反馈";
					} else {
						continue;
					}

					FeedbackInfo feedbackInfo = info.toFeedbackInfo();
					String content = new Gson().toJson(feedbackInfo);
					String localId = UUID.randomUUID().toString();
					// Unlike syncMyEvent, these rows get an empty photo path.
					ReportInBackEntity entity = new ReportInBackEntity(content,
							userId, 3,
							reportUrl, localId, type, "", "");
					// 上报时间
					if (!TextUtils.isEmpty(info.form.reporterTime)) {
						entity.setCreateTime(info.form.reporterTime);
					}
					listSuccess.add(entity);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			// 删除之前的结果
			DatabaseHelper.getInstance()
					.delete(ReportInBackEntity.class,
							"(type='核实反馈' or type='核查反馈') and userId="
									+ userId + " and status=3");
			// 保存新结果
			for (ReportInBackEntity entity : listSuccess) {
				entity.insert();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return"";
	}

	/**
	 * 同步环境案件
	 */
	private String syncEnvironment() {
		// Fetches and parses the handled-task list with a fixed page size of 200, but writes
		// nothing to the database. Every path returns an empty string.
		try {
			String urlStr = baseURL
					+ "/Case/FlowServer/instances/tasks/Already/query?pageIndex=1&pageSize=20&flg=0&desc=true&order=trigger_stamp&keyWord=&where=&flowId=41010100&all=false&items=4&pageCount=1&returnCountOnly=true&"
					+ NetUtil.getToken();
			String res = NetUtil.executeHttpGet(urlStr);
			Map map = new ObjectMapper().readValue(res, Map.class);
			Integer.valueOf(map.get("count").toString());
			urlStr = baseURL
					+ "/Case/FlowServer/instances/tasks/Already/query?pageIndex=1&pageSize=200&flg=0&desc=true&order=trigger_stamp&keyWord=&where=&flowId=41010100&all=false&items=3&pageCount=1&returnCountOnly=false&"
					+ NetUtil.getToken();
			res = NetUtil.executeHttpGet(urlStr);
			CaseInfo[] list = new Gson().fromJson(res, CaseInfo[].class);
			if (list == null || list.length == 0) {
				return"";
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return"";
	}

	/**
	 * 同步简易执行案件
	 */
	private String syncSimpleLaw() {
		// Sends the same two queries as syncEnvironment and likewise stores nothing, returning an
		// empty string on every path.
		try {
			String urlStr = baseURL
					+ "/Case/FlowServer/instances/tasks/Already/query?pageIndex=1&pageSize=20&flg=0&desc=true&order=trigger_stamp&keyWord=&where=&flowId=41010100&all=false&items=4&pageCount=1&returnCountOnly=true&"
					+ NetUtil.getToken();
			String res = NetUtil.executeHttpGet(urlStr);
			Map map = new ObjectMapper().readValue(res, Map.class);
			Integer.valueOf(map.get("count").toString());
			urlStr = baseURL
					+ "/Case/FlowServer/instances/tasks/Already/query?pageIndex=1&pageSize=200&flg=0&desc=true&order=trigger_stamp&keyWord=&where=&flowId=41010100&all=false&items=3&pageCount=1&returnCountOnly=false&"
					+ NetUtil.getToken();
			res = NetUtil.executeHttpGet(urlStr);
			CaseInfo[] list = new Gson().fromJson(res, CaseInfo[].class);
			if (list == null || list.length == 0) {
				return"";
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return"";
	}

	@Override
	protected void onSuccess(String result) {
		// doInBackground always returns non-empty text, so that text is shown. An empty result
		// would fall back to the same completion message.
		Toast.makeText(context, TextUtils.isEmpty(result) ? "同步完成" : result,
				Toast.LENGTH_SHORT).show();
	}

}
