/*
 * Runs a supervisor dashboard that titles the screen, embeds a map fragment, routes taps to case
 * lists, maps, statistics, settings and web pages, and keeps a set of counters current. onCreate
 * calls initClick, which binds the TextViews and reads the delay-case flag, and then starts a
 * background refresh loop; onResume adds one immediate refresh. checkNow runs off the UI thread,
 * issues blocking HTTP queries, stores counts and the newest case in fields, and then posts one UI
 * update that copies those fields into the views. The newest case kept in caseInfo is what a tap
 * on the address row hands to the detail screen.
 */
package com.ixderex.module.lqboss;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.esri.android.runtime.ArcGISRuntime;
import com.esri.core.map.FeatureSet;
import com.google.gson.Gson;
import com.ixderex.BaseActivity;
import com.ixderex.MyApplication;
import com.ixderex.R;
import com.ixderex.common.util.BaseClassUtil;
import com.ixderex.common.util.NetUtil;
import com.ixderex.config.ServerConnectConfig;
import com.ixderex.entity.WkidType;
import com.ixderex.module.extra.WebViewCotentActivity;
import com.ixderex.module.gis.BaseArcGISFragment;
import com.ixderex.module.lq.caseowner.CaseOwnerDetailActivity;
import com.ixderex.module.lq.common.CaseInfo;
import com.ixderex.module.lq.onekeycall.OneKeyCallNavigationMenu;
import com.ixderex.module.lqboss.allcase.AllCaseListActivity;
import com.ixderex.module.lqboss.allcase.AllCaseQueryParamsActivity;
import com.ixderex.module.lqboss.statistics.BossStatisticsActivity;
import com.ixderex.module.lqboss.todaycase.TodayCaseOnMapActivity;
import com.ixderex.module.lqboss.worker.WorkerOnMapActivity;
import com.ixderex.module.navigation.NavigationController;
import com.ixderex.module.systemsetting.SystemSettingActivity;

import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.codehaus.jackson.JsonFactory;
import org.codehaus.jackson.JsonParser;
import org.codehaus.jackson.map.ObjectMapper;

public class BossHomePageActivity extends BaseActivity implements
		View.OnClickListener {

	/**
	 * Bound in initClick; the UI runnable posted by checkNow writes to them, so initClick has to
	 * run before any refresh posts.
	 */
	TextView tvMySuperCaseNum, tvTodayCaseNum, tvWillDelayCaseNum,
			tvDidDelayCaseNum, tvAddress, tvWorkerNum;
	/**
	 * checkNow writes these on a background thread and the UI thread reads them; the two delay
	 * counters stay "0" whenever showDelayCaseList is false.
	 */
	String mySuperCaseNum = "0", myTodayCaseNum = "0", workerNum = "0",
			myWillDelayCaseNum = "0", myDidDelayCaseNum = "0";
	/**
	 * Newest case from the last successful refresh; it stays null until a query returns at least
	 * one case, and until then the address row passes null to the detail screen.
	 */
	CaseInfo caseInfo;
	/**
	 * Set once from a string resource in initClick; it decides both whether the delay-case layout
	 * is shown and whether checkNow runs the two extra delay queries.
	 */
	private boolean showDelayCaseList;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setSwipeBackEnable(false);
		getBaseTextView().setText("领导移动督办子系统");
		if (MyApplication.isXinTanApp(this)) {
			getBaseTextView().setText("移动督导子系统");
		}
		getBaseLeftImageView().setVisibility(View.GONE);
		MyApplication.getInstance().putConfigValue("stopNewNotice", "1");
		MyApplication.getInstance().Start(null);

		ArcGISRuntime.setClientId("YOUR_ARCGIS_CLIENT_ID");

		View v = getLayoutInflater().inflate(R.layout.activity_boss_home, null);
		((ViewGroup) findViewById(R.id.baseFragment)).addView(v);
		v.findViewById(R.id.tvAddress).setSelected(true);
		// Both buttons are hidden for every variant except one, but initClick still registers
		// them, so onClick keeps branches for them.
		if(!MyApplication.isQingZhouApp(this)){
			v.findViewById(R.id.rbFangxun).setVisibility(View.GONE);
		}
		if(!MyApplication.isQingZhouApp(this)){
			v.findViewById(R.id.rbGongre).setVisibility(View.GONE);
		}
		BaseArcGISFragment mapFragment = new BaseArcGISFragment();
		// commitAllowingStateLoss lets the transaction go through even after state has been saved,
		// at the risk of the fragment not being restored.
		getSupportFragmentManager().beginTransaction()
				.add(R.id.layoutMap, mapFragment).show(mapFragment).commitAllowingStateLoss();

		// Must run before the refresh loop is submitted, because checkNow reads showDelayCaseList
		// and writes to the views bound here.
		initClick();

		// Refresh the counters every 10 seconds until the activity finishes or is destroyed (a
		// re-created dashboard starts its own loop)
		MyApplication.getInstance().submitExecutorService(new Runnable() {

			@Override
			public void run() {

				// The loop sleeps before each refresh, so its first refresh comes about 10 seconds
				// in; onResume covers the immediate one. An interrupt during the sleep is caught,
				// and the loop goes back to checking the finishing flags.
				while (!isFinishing() && !isDestroyed()) {
					try {
						TimeUnit.SECONDS.sleep(10);
						checkNow();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		});

	}

	@Override
	protected void onResume() {
		super.onResume();
		// One immediate refresh on each resume, including the first one after onCreate; it may
		// overlap a loop refresh, and both write the same fields.
		MyApplication.getInstance().submitExecutorService(new Runnable() {

			@Override
			public void run() {

				checkNow();
			}
		});

	}

	/**
	 * Issues six blocking GETs in sequence, eight when showDelayCaseList is set, so it must not
	 * run on the UI thread. Any exception stops the remaining queries and skips the UI post, so
	 * fields parsed earlier are updated while the views keep their old text.
	 */
	private void checkNow() {
		try {
			// returnCountOnly makes the reply carry a "count" entry, which is read as text; a
			// reply without it throws a NullPointerException that the outer catch absorbs.
			String url = ServerConnectConfig.getInstance().getBaseServerPath()
					+ "/Case/FlowServer/instances/query?pageIndex=1&returnCountOnly=true&pageSize=10&flg=0&desc=true"
					+ "&order=trigger_stamp&keyWord=&where="
					+ Uri.encode("是否已督办=1") + "&flowId=41010100&all=true&"
					+ NetUtil.getToken();
			String result = NetUtil.executeHttpGet(url);
			Map<?, ?> myCase = new ObjectMapper().readValue(result, Map.class);
			mySuperCaseNum = myCase.get("count").toString();

			// Today's cases are filtered by the time string from getTodayUTCTimes, URL-encoded
			// into the query.
			url = ServerConnectConfig.getInstance().getBaseServerPath()
					+ "/Case/FlowServer/instances/query?flowId=41010100&time="
					+ Uri.encode(BaseClassUtil.getTodayUTCTimes())
					+ "&returnCountOnly=true&" + NetUtil.getToken();
			result = NetUtil.executeHttpGet(url);
			Map<?, ?> todayCase = new ObjectMapper()
					.readValue(result, Map.class);
			myTodayCaseNum = todayCase.get("count").toString();

			if (showDelayCaseList) {
				// Both where clauses embed the same systemTime, so "will" and "did" are split at
				// one instant. For example, a deadline 90 minutes ahead gives a DATEDIFF of 90 and
				// falls in the 0 to 120 window, while one 10 minutes past gives -10 and counts as
				// overdue.
				String systemTime = BaseClassUtil.getSystemTime();
				String willDelayWhereStr = "cur_node_id=41010203 AND DATEDIFF(MI,'"
						+ systemTime
						+ "' "
						+ ",处置时限) between 0 and 120 AND  year(处置时限) <> 9999";

				url = ServerConnectConfig.getInstance().getBaseServerPath()
						+ "/Case/FlowServer/instances/query?pageIndex=1&pageSize=10&flg=0&desc=true&order=%E4%B8%8A%E6%8A%A5%E6%97%B6%E9%97%B4"
						+ "&keyWord=&where="
						+ Uri.encode(willDelayWhereStr)
						+ "&flowId=41010100&"
						+ NetUtil.getToken()
						+ "&returnCountOnly=true";

				result = NetUtil.executeHttpGet(url);
				Map<?, ?> aboutDelayCase = new ObjectMapper().readValue(result,
						Map.class);
				myWillDelayCaseNum = aboutDelayCase.get("count").toString();

				String didDelayWhereStr = "cur_node_id=41010203 AND DATEDIFF(MI,'"
						+ systemTime
						+ "' "
						+ ",处置时限) < 0 AND  year(处置时限) <> 9999";

				url = ServerConnectConfig.getInstance().getBaseServerPath()
						+ "/Case/FlowServer/instances/query?pageIndex=1&pageSize=10&flg=0&desc=true&order=%E4%B8%8A%E6%8A%A5%E6%97%B6%E9%97%B4"
						+ "&keyWord=&where="
						+ Uri.encode(didDelayWhereStr)
						+ "&flowId=41010100&"
						+ NetUtil.getToken()
						+ "&returnCountOnly=true";
				result = NetUtil.executeHttpGet(url);
				Map<?, ?> didDelayCase = new ObjectMapper().readValue(result,
						Map.class);
				myDidDelayCaseNum = didDelayCase.get("count").toString();
			}

			// The worker total adds the persons lists from both profession endpoints to the
			// feature count; for example, 3 + 5 + 2 gives "10". A missing persons list counts as
			// 0.
			int workersNum = 0;
			// The second profession is already percent-encoded because it is concatenated into the
			// URL path without encoding.
			String professions[] = new String[] { "Supervisor",
					"Enforcement%20Officer" };
			for (String profession : professions) {
				url = ServerConnectConfig.getInstance().getBaseServerPath()
						+ "/professions/urban/monitor/" + profession
						+ "/queryStatus?where=1%3D1&outSR="
						+ WkidType.wkid.value() + "&returnDept=false&"
						+ NetUtil.getToken();

				result = NetUtil.executeHttpGet(url);

				Map<?, ?> map = new ObjectMapper().readValue(result, Map.class);

				List<?> persons = (List<?>) map.get("persons");
				workersNum = workersNum + (persons != null ? persons.size() : 0);
			}

			url = ServerConnectConfig.getInstance().getBaseServerPath()
					+ "/Monitor/FeatureServer/41010002/query?returnGeometry=true&outSR="
					+ WkidType.wkid.value() + "&" + NetUtil.getToken();

			result = NetUtil.executeHttpGet(url);
			// The feature reply is read with Jackson's streaming parser into an ArcGIS FeatureSet,
			// and each graphic adds one to the worker total.
			JsonFactory jsonFactory = new JsonFactory();
			JsonParser parser = jsonFactory.createJsonParser(result);
			FeatureSet featureSet = FeatureSet.fromJson(parser);

			if (featureSet != null && featureSet.getGraphics() != null
					&& featureSet.getGraphics().length > 0) {
				workersNum = workersNum + featureSet.getGraphics().length;
			}

			workerNum = String.valueOf(workersNum);

			// pageSize=1 with descending order on trigger_stamp asks for only the newest case.
			// Gson expects a top-level JSON array here; any other reply throws and skips the UI
			// update.
			url = ServerConnectConfig.getInstance().getBaseServerPath()
					+ "/Case/FlowServer/instances/query?pageIndex=1&pageSize=1&flg=0&desc=true"
					+ "&order=trigger_stamp&keyWord=&where=&flowId=41010100&all=true&"
					+ NetUtil.getToken();
			result = NetUtil.executeHttpGet(url);
			CaseInfo[] cases = new Gson().fromJson(result, CaseInfo[].class);
			// An empty result keeps the caseInfo from the previous refresh.
			if (cases != null && cases.length > 0) {
				caseInfo = cases[0];
			}

			runOnUiThread(new Runnable() {

				@Override
				public void run() {
					// The inner catch keeps a case with a null form, or any view error, from
					// crashing the UI thread.
					try {

						tvMySuperCaseNum.setText(mySuperCaseNum);
						tvTodayCaseNum.setText(myTodayCaseNum);
						tvWorkerNum.setText(workerNum);
						tvWillDelayCaseNum.setText(myWillDelayCaseNum);
						tvDidDelayCaseNum.setText(myDidDelayCaseNum);
						if (caseInfo != null) {
							// Shown as address, report time and case type joined by hyphens.
							tvAddress.setText(caseInfo.form.Addr + "-"
									+ caseInfo.form.reporterTime + "-"
									+ caseInfo.form.CaseType);
						}

					} catch (Exception e) {
						e.printStackTrace();
					}

				}
			});

		} catch (Exception e) {

			e.printStackTrace();
		}

	}

	/**
	 * Time of the last back press that showed the prompt; it starts at 0, so the first press
	 * always shows the prompt.
	 */
	private long touchTime;

	@Override
	public void onBackPressed() {
		long currentTime = System.currentTimeMillis();
		// A second press within 2000 ms exits. For example, a prompt at t=5000 followed by a press
		// at 6500 (gap 1500) exits, while a press at 7500 (gap 2500) prompts again and resets
		// touchTime.
		if ((currentTime - touchTime) > 2000) {
			MyApplication.getInstance().showMessageWithHandle("再按一次退出程序");
			touchTime = currentTime;
		} else {
			NavigationController.exitApp(this);
		}
	}

	private void initClick() {
		// Only "1", in any case, enables the delay section; any other value leaves the layout at
		// its XML visibility and skips the delay queries.
		showDelayCaseList = getString(R.string.showDelayCaseList)
				.equalsIgnoreCase("1");
		if (showDelayCaseList) {
			findViewById(R.id.layoutDelayCase).setVisibility(View.VISIBLE);
		}

		tvMySuperCaseNum = (TextView) findViewById(R.id.tvMySuperCaseNum);
		tvTodayCaseNum = (TextView) findViewById(R.id.tvTodayCaseNum);
		tvWillDelayCaseNum = (TextView) findViewById(R.id.tvWillDelayCaseNum);
		tvDidDelayCaseNum = (TextView) findViewById(R.id.tvDidDelayCaseNum);
		tvWorkerNum = (TextView) findViewById(R.id.tvWorkerNum);
		tvAddress = (TextView) findViewById(R.id.tvAddress);

		// Every registered view routes to onClick, which branches on the view id.
		findViewById(R.id.layoutAddress).setOnClickListener(this);
		findViewById(R.id.layoutMyCase).setOnClickListener(this);
		findViewById(R.id.layoutTodayCase).setOnClickListener(this);
		findViewById(R.id.layoutWillDelayCase).setOnClickListener(this);
		findViewById(R.id.layoutDidDelayCase).setOnClickListener(this);
		findViewById(R.id.layoutAllCase).setOnClickListener(this);
		findViewById(R.id.layout_casequery).setOnClickListener(this);

		findViewById(R.id.layoutWorkers).setOnClickListener(this);
		findViewById(R.id.rbOneKeyCall).setOnClickListener(this);
		findViewById(R.id.rbStatistics).setOnClickListener(this);
		findViewById(R.id.rbFangxun).setOnClickListener(this);
		findViewById(R.id.rbGongre).setOnClickListener(this);
		findViewById(R.id.rbSetting).setOnClickListener(this);

	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		// Settings is handled first and returns early; every other id goes through the chain
		// below.
		if (id == R.id.rbSetting) {
			startActivity(new Intent(this, SystemSettingActivity.class));
			return;
		}
		if (id == R.id.layoutWorkers) {
			startActivity(new Intent(this, WorkerOnMapActivity.class));
		} else if (id == R.id.layoutMyCase) {
			// Several rows open the same list activity and differ only in the "name" extra they
			// pass.
			startActivity(new Intent(this, AllCaseListActivity.class).putExtra(
					"name", "已督办案件列表"));

		} else if (id == R.id.layoutTodayCase) {
			startActivity(new Intent(this, TodayCaseOnMapActivity.class)
					.putExtra("name", "今日案件列表"));

		} else if (id == R.id.layoutWillDelayCase  ) {
			startActivity(new Intent(this, AllCaseListActivity.class).putExtra(
					"name", "临近到期案件列表"));
		} else if (id == R.id.layoutDidDelayCase ) {
			startActivity(new Intent(this, AllCaseListActivity.class).putExtra(
					"name", "当前超期案件列表"));
		} else if (id == R.id.layoutAllCase ) {
			startActivity(new Intent(this, AllCaseListActivity.class).putExtra(
					"name", "案件分类统计列表"));
		} else if ( id == R.id.layout_casequery  ) {

			startActivity(new Intent(this, AllCaseQueryParamsActivity.class)
					.putExtra("name", "案件综合查询"));

		} else if (id == R.id.rbOneKeyCall) {
			OneKeyCallNavigationMenu.call(this);

		}else if (id == R.id.rbStatistics) {
			startActivity(new Intent(this, BossStatisticsActivity.class));

		}else if ( id == R.id.rbFangxun) {
			// Both web buttons reuse one WebView activity, passing a title in "name" and the page
			// in "url".
			startActivity(new Intent(this, WebViewCotentActivity.class)
					.putExtra("name", "防汛").putExtra(
							"url",
							"http://10.168.10.60:8004/urban/gis-intelligent-assisted-decision-management/phonefloodcontrol"));


		}else if ( id == R.id.rbGongre) {
			startActivity(new Intent(this, WebViewCotentActivity.class)
					.putExtra("name", "供热").putExtra(
							"url",
							"http://10.168.10.60:8004/urban/gis-intelligent-assisted-decision-management/phoneheatsupply"));

		} else if (id == R.id.layoutAddress) {
			// Passes the newest case from the last refresh, which may still be null, tagged with
			// "from" = "bossView".
			Intent i = new Intent(this, CaseOwnerDetailActivity.class);
			i.putExtra("caseInfo", caseInfo);
			i.putExtra("from", "bossView");
			startActivity(i);
		} else {
			// Any id without its own branch only shows a placeholder toast.
			Toast.makeText(this, "待开发，请稍候...", Toast.LENGTH_SHORT).show();
		}

	}
}
