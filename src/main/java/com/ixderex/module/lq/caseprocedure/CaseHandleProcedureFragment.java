/*
 * Fetches the flow instance for the case id in its arguments and turns each track entry after the
 * first into an EventLogItem. onCreateView starts the background task and then inflates the
 * layout. setContent runs from onSuccess and needs mActivity, which onAttach sets, and
 * mLineLinearLayout, which is set once the inflate returns.
 */
package com.ixderex.module.lq.caseprocedure;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixderex.R;
import com.ixderex.common.util.NetUtil;
import com.ixderex.config.ServerConnectConfig;
import com.ixderex.entity.ResultData;
import com.ixderex.global.MyBaseTask;

import java.util.List;
import java.util.Map;

import org.codehaus.jackson.map.ObjectMapper;

public class CaseHandleProcedureFragment extends Fragment {

	/**
	 * Container that receives one row per log item; setContent only appends, so a second call
	 * would duplicate the rows.
	 */
	private LineLinearLayout mLineLinearLayout;

	private Activity mActivity;

	private LinearLayout parentLayout;

	@Override
	public void onAttach(Context context) {
		// 这个方法是初始化于上下文相关的对象
		super.onAttach(context);
		// The host context is cast to Activity because setContent needs it to inflate rows.
		mActivity = (Activity) context;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// 执行查询办理过程
		new MyBaseTask<String, Void, ResultData<EventLogItem>>(getActivity()) {
			@Override
			protected ResultData<EventLogItem> doInBackground(String... param) {
				ResultData<EventLogItem> result = new ResultData<EventLogItem>();
				try {
					// For example, id 123 gives base path + "/Case/FlowServer/instances/123?" +
					// token.
					String url = ServerConnectConfig.getInstance()
							.getBaseServerPath()
							+ "/Case/FlowServer/instances/"
							+ getArguments().get("id")
							+ "?"
							+ NetUtil.getToken();
					String response = NetUtil.executeHttpGet(url);

					// The response is read into an untyped map, and its "track" value is expected
					// to be a list of maps; a missing track leads to an exception below, which
					// becomes the -404 result.
					Map map = new ObjectMapper().readValue(response, Map.class);
					Object track = map.get("track");

					List<Map> list = (List<Map>) track;
					// position counts from 1, so the first track entry is skipped; for example,
					// four entries produce three items.
					int position = 0;
					for (Map object : list) {
						position++;
						// 从第二个开始
						if (position >= 2) {
							EventLogItem eventLogItem = new EventLogItem();
							// String.valueOf turns a missing key into the text "null", so an
							// absent opinion shows "null" rather than the "无" fallback.
							eventLogItem.EventCode = String.valueOf(object
									.get("recordId"));
							eventLogItem.NodeName = String.valueOf(object
									.get("fromNodeName"));
							// userInfo must be present as a map; otherwise the exception discards
							// the whole list, not just this entry.
							eventLogItem.OperDepart = String.valueOf(((Map) object
									.get("userInfo")).get("role"));
							eventLogItem.OperName = String.valueOf(((Map) object
									.get("userInfo")).get("cname"));
							eventLogItem.OperTime = String.valueOf(object
									.get("transitionTime"));
							eventLogItem.Description = String.valueOf(object
									.get("opinion"));
							// "-1" marks an entry whose isFallback reads "true" as a boolean or as
							// a string; any other value, including a missing one, gives "1".
							eventLogItem.Direction = String.valueOf(
									object.get("isFallback"))
									.equalsIgnoreCase("true") ? "-1" : "1";
							result.DataList.add(eventLogItem);
						}
					}
					result.ResultCode = 200;
					result.ResultMessage = "成功";
				} catch (Exception e) {
					e.printStackTrace();
					// Every failure uses the same -404 code with the exception message.
					result.ResultCode = -404;
					result.ResultMessage = e.getMessage();
				}
				return result;
			}

			@Override
			protected void onSuccess(ResultData<EventLogItem> result) {
				// Rows are added only when isResultOK accepts the result.
				if (!isResultOK(result)) {
					return;
				}
				setContent(result.DataList);
			}
		}.myExecute();
		View view = inflater.inflate(R.layout.handle_procedure_view, null);
		mLineLinearLayout = ((LineLinearLayout) view
				.findViewById(R.id.line_layout));
		return view;
	}

	public void setContent(List<EventLogItem> list) {
		if (mActivity == null) {
			return;
		}
		LayoutInflater inflater = LayoutInflater.from(mActivity);
		// The action line puts the FlowName and a dash first only when FlowName is non-empty.
		for (EventLogItem info : list) {
			View view = inflater.inflate(R.layout.handle_procedure_item,
					mLineLinearLayout, false);
			((TextView) view.findViewById(R.id.txt_action)).setText((TextUtils
					.isEmpty(info.FlowName) ? "" : info.FlowName + " - ")
					+ info.NodeName);
			((TextView) view.findViewById(R.id.txt_action_undertakeman))
					.setText("承办人：" + info.OperDepart + " - " + info.OperName);
			((TextView) view.findViewById(R.id.txt_action_desc)).setText("描述："
					+ (TextUtils.isEmpty(info.Description) ? "无"
							: info.Description));
			((TextView) view.findViewById(R.id.txt_action_time))
					.setText(info.OperTime);
			// Rows are appended in track order, after any rows already present.
			mLineLinearLayout.addView(view);
		}
	}

}
