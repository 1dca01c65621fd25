/*
 * Fetches today's GPS track for one user from the track server and draws it on a full-screen map
 * as a polyline with start and end markers, filling the bottom bar with total distance and time
 * span. Drawing starts only once the map layer has loaded: onLayerLoaded runs ShowTraceTask. The
 * task downloads and sums distance in doInBackground, then draws in onSuccess. The downloaded
 * record list is held in the activity and reused by later runs.
 */
package com.ixderex.module.gis.toolbar;

import android.content.Context;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.esri.core.geometry.Polyline;
import com.esri.core.map.Graphic;
import com.esri.core.symbol.PictureMarkerSymbol;
import com.esri.core.symbol.SimpleLineSymbol;
import com.google.gson.Gson;
import com.ixderex.MyApplication;
import com.ixderex.R;
import com.ixderex.common.util.BaseClassUtil;
import com.ixderex.common.util.GisUtil;
import com.ixderex.common.util.NetUtil;
import com.ixderex.config.ServerConnectConfig;
import com.ixderex.entity.Dot;
import com.ixderex.entity.WkidType;
import com.ixderex.global.MyBaseTask;
import com.ixderex.module.gis.BaseArcGISActivity;
import com.ixderex.module.gps.entity.GpsRecord;

import java.text.DecimalFormat;
import java.util.Arrays;
import java.util.List;

//今日轨迹，单独展示用
public class TodayTraceGISActivity extends BaseArcGISActivity {

    private TextView tvAddr1;
    private TextView tvAddr2;
    private Resources resources;
    /**
     * Records for today in server order; stays null until the first successful download, after
     * which the task reuses it instead of fetching again.
     */
    private List<GpsRecord> xyzs;
    /**
     * User whose track is shown; taken from the "userID" intent extra, falling back to the
     * logged-in user when the extra is absent.
     */
    private long mUserID = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mUserID = getIntent().getLongExtra("userID", MyApplication.getInstance().getUserID());
        findViewById(R.id.layoutBottomBar).setVisibility(View.VISIBLE);
        tvAddr1 = (TextView) findViewById(R.id.tvAddr1);
        tvAddr1.setText("-");
        tvAddr2 = (TextView) findViewById(R.id.tvAddr2);
        tvAddr2.setText("-");
        ((TextView) findViewById(R.id.tvOk)).setText("返回");
        findViewById(R.id.tvOk).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        // Clears the single-tap listener so tapping the map does nothing while this read-only
        // trace is shown.
        mapView.setOnSingleTapListener(null);
    }

    @Override
    protected void onLayerLoaded() {
        super.onLayerLoaded();
        // The trace is drawn here rather than in onCreate so graphics are added only after the
        // map's layer exists.
        showTraceOnMap();
    }

    private void showTraceOnMap() {
        // Resources are captured on the UI thread before the task starts, because onSuccess needs
        // them for the line colour and marker drawables.
        resources = mapView.getContext().getResources();
        new ShowTraceTask(this).myExecute();
    }

    private class ShowTraceTask extends MyBaseTask<String, Integer, String> {
        double ticks;
        double distance;

        private ShowTraceTask(Context context) {
            super(context);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            mapView.getCallout().hide();
            // Clearing the graphics layer first means a rerun replaces the old trace instead of
            // drawing over it.
            graphicsLayer.removeAll();
        }

        @Override
        protected String doInBackground(String... params) {
            try {
                if (xyzs == null) {
                    // An empty download returns null early, so no distance is summed and onSuccess
                    // reports "no records".
                    if (!initData()) return null;
                }

                GpsRecord last = null;
                distance = 0;
                ticks = 0;
                // Sums straight-line distance between consecutive records; the first record only
                // seeds last, so n records give n-1 segments.
                for (int i = 0; i < xyzs.size(); i++) {
                    try {
                        GpsRecord gpsRecord = xyzs.get(i);
                        if (last == null) {
                            last = gpsRecord;
                            continue;
                        }
                        ticks += gpsRecord.timeStamp - last.timeStamp;
                        distance += GisUtil.calcDistance(new Dot(gpsRecord.lon, gpsRecord.lat), new Dot(last.lon, last.lat));

                        last = gpsRecord;
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            return "";
        }

        private boolean initData() {
            // Asks for today's history in the map's spatial reference (outSR), so the returned
            // coordinates can be turned into map points without reprojection.
            String strJson = NetUtil.executeHttpGet(ServerConnectConfig.getInstance().getBaseServerPath() + "/Monitor/TrackServer/41010001/" + mUserID + "/history"
                    + "?time=" + Uri.encode(BaseClassUtil.getTodayUTCTimes()) + "&outSR=" + WkidType.wkid.value() + "&" + NetUtil.getToken());

            GpsRecord[] records = new Gson().fromJson(strJson, GpsRecord[].class);

            xyzs = Arrays.asList(records);

            return xyzs.size() > 0;
        }

        @Override
        protected void onSuccess(String result) {
            try {
                // Covers both a failed download (xyzs null) and an empty result.
                if (xyzs == null || xyzs.size() == 0) {
                    Toast.makeText(context, "没有查询到轨迹记录", Toast.LENGTH_SHORT).show();
                    return;
                }

                Polyline line = new Polyline();
                for (int i = 0; i < xyzs.size(); i++) {
                    if (i == 0) line.startPath(xyzs.get(i).toPoint());
                    else line.lineTo(xyzs.get(i).toPoint());
                }

                Graphic graphic = new Graphic(line, new SimpleLineSymbol(resources.getColor(R.color.trace_online), 5));
                graphicsLayer.addGraphic(graphic);

                String timeSpan = "";
                if (xyzs.size() > 0) {
                    // After the empty check at least one record remains, so the start marker is
                    // always drawn.
                    PictureMarkerSymbol startSymbol = new PictureMarkerSymbol(context, resources.getDrawable(R.drawable.icon_track_navi_start));
                    startSymbol.setOffsetX(0.5f);
                    startSymbol.setOffsetY(0);
                    graphicsLayer.addGraphic(new Graphic(xyzs.get(0).toPoint(), startSymbol));
                    timeSpan += BaseClassUtil.getTimeFromUnix(String.valueOf(xyzs.get(0).timeStamp));
                }

                // The end marker and the "-end" part of the time span need a second record; a
                // single record shows only its start time.
                if (xyzs.size() > 1) {
                    PictureMarkerSymbol endSymbol = new PictureMarkerSymbol(context, resources.getDrawable(R.drawable.icon_track_navi_end));
                    endSymbol.setOffsetX(0.5f);
                    endSymbol.setOffsetY(0);
                    graphicsLayer.addGraphic(new Graphic(xyzs.get(xyzs.size() - 1).toPoint(), endSymbol));

                    timeSpan += "-" + BaseClassUtil.getTimeFromUnix(String.valueOf(xyzs.get(xyzs.size() - 1).timeStamp));
                }
                tvAddr2.setText(timeSpan);

                //区间总里程
                if (distance < 1000) {
                    // Below 1000 metres the value is truncated, e.g. 850.7 shows as "总里程:850米".
                    tvAddr1.setText("总里程:" + (int) distance + "米");
                } else {
                    // From 1000 metres up it shows kilometres to one decimal, e.g. 12345 m gives
                    // 12.345 km, shown as "12.3".
                    DecimalFormat df = new DecimalFormat("#.0");
                    tvAddr1.setText("总里程:" + df.format(distance / 1000) + "公里");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
