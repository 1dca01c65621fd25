package com.ixderex.hkvideo.live;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.hikvision.vmsnetsdk.CameraInfo;
import com.ixderex.BaseActivity;
import com.ixderex.R;
import com.ixderex.hkvideo.app.LiveReadyTask;
import com.ixderex.module.lqboss.worker.WorkerInfo;

/**
 * Live view of one camera from the boss's worker map (extra "worker", a WorkerInfo whose
 * hkVideoArgs is "http://ip[:port],user,password" and whose code is the camera number). It logs
 * in to the camera's video platform and looks the camera up there (LiveReadyTask), then shows
 * whether the camera was found.
 */
public class LiveActivity extends BaseActivity {

	private TextView tvLiveState;
	private WorkerInfo worker;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		worker = getIntent().getParcelableExtra("worker");
		View view = getLayoutInflater().inflate(R.layout.activity_live,
				(ViewGroup) findViewById(R.id.baseFragment), false);
		((ViewGroup) findViewById(R.id.baseFragment)).addView(view);
		tvLiveState = (TextView) view.findViewById(R.id.tvLiveState);
		getBaseTextView().setText(worker == null ? "实时视频" : worker.name);

		String[] args = worker == null || TextUtils.isEmpty(worker.hkVideoArgs) ? new String[0]
				: worker.hkVideoArgs.split(",", 3);
		if (args.length < 3 || TextUtils.isEmpty(worker.code)) {
			tvLiveState.setText("没有该监控点的视频参数");
			return;
		}
		tvLiveState.setText("正在连接视频平台...");
		new LiveReadyTask() {
			@Override
			protected void onPostExecute(CameraInfo result) {
				super.onPostExecute(result);
				if (isFinishing()) {
					return;
				}
				tvLiveState.setText(result == null ? "视频平台上没有找到监控点 " + worker.code
						: "监控点 " + worker.code + " 已就绪");
			}
		}.execute(args[0], args[1], args[2], worker.code);
	}
}
