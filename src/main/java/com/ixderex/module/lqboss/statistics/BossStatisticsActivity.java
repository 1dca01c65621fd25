/*
 * Builds a statistics screen from four POST requests to one case-evaluation endpoint, all made in
 * a single background task. The task stores today's counts, overall counts, this year's counts
 * grouped by category and counts grouped by case source in fields, and onSuccess reads those
 * fields on the main thread to fill four text tips, a line chart, a pie chart and two hand-built
 * legends. The line chart and its legend both come from reportMap, and the pie chart and its
 * legend both come from sourceMap. Each pair iterates the same map in the same order, so the nth
 * point or slice lines up with the nth legend row and colour. setDefaultContentView supplies the
 * layout those views live in.
 */
package com.ixderex.module.lqboss.statistics;

import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.charts.PieChart;
import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieDataSet;
import com.github.mikephil.charting.data.PieEntry;
import com.github.mikephil.charting.formatter.IValueFormatter;
import com.github.mikephil.charting.utils.ColorTemplate;
import com.github.mikephil.charting.utils.ViewPortHandler;
import com.ixderex.BaseActivity;
import com.ixderex.R;
import com.ixderex.common.util.BaseClassUtil;
import com.ixderex.common.util.DimenTool;
import com.ixderex.common.util.NetUtil;
import com.ixderex.config.ServerConnectConfig;
import com.ixderex.global.MyBaseTask;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.codehaus.jackson.map.ObjectMapper;

public class BossStatisticsActivity extends BaseActivity {

    private LineChart mLineChart;

    /**
     * Index order is reported, filed, dispatched, closed, which is not the order of items in the
     * request body; the tvTip views follow this array order.
     */
    String[] todayCounts ;
    String[] overallCounts;


    /**
     * Category name mapped to this year's reported count; the background task writes it, and the
     * line chart and its legend read it.
     */
    Map<String, Integer> reportMap;

    /**
     * Case source mapped to reported count, feeding the pie chart and its legend.
     */
    Map<String, Integer> sourceMap;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        getBaseTextView().setText("统计分析");

        new MyBaseTask<String, Integer, String>(BossStatisticsActivity.this) {
            @Override
            protected String doInBackground(String... params) {

                try {

                    String url = ServerConnectConfig.getInstance().getBaseServerPath()+
                            "/professions/urban/evaluation/case?";

                    // Each request body names the counts wanted in items, optional grouping
                    // fields, and a time range string; here the range comes from getTodayUTCTimes.
                    String todayPostBody = "{\"items\":[\"上报数\",\"派遣数\",\"结案数\",\"立案数\"],\"groupByFieldsForStatistics\":[],\"time\":\""+
                            BaseClassUtil.getTodayUTCTimes()+"\"}";

                    String result1 = NetUtil.executeHttpPost(url+NetUtil.getToken(), todayPostBody);
                    ObjectMapper mapper = new ObjectMapper();

                    // All four responses share one shape: report.features is a list whose entries
                    // carry an attributes map, and the ungrouped queries read only the first
                    // feature.
                    List<Map<String, Object>> features = (List<Map<String, Object>>)((Map<String, Object>)mapper.readValue(result1, Map.class).get("report")).get("features");
                    Map<String, Object> todayFeature = features.get(0);

                    Map<String, Object> att = (Map<String, Object>)todayFeature.get("attributes");
                    todayCounts = new String[]{
                            String.valueOf(att.get("上报数")),
                            String.valueOf(att.get("立案数")),
                            String.valueOf(att.get("派遣数")),
                            String.valueOf(att.get("结案数"))};

                    // The overall query sends an empty time string, unlike the today and yearly
                    // queries.
                    String overallPostBody = "{\"items\":[\"上报数\",\"结案数\",\"结案率\"],\"groupByFieldsForStatistics\":[],\"time\":\"\"}";

                    String result2 = NetUtil.executeHttpPost(url+NetUtil.getToken(), overallPostBody);
                    features = (List<Map<String, Object>>)((Map<String, Object>)mapper.readValue(result2, Map.class).get("report")).get("features");

                    Map<String, Object> overallFeature = features.get(0);

                    att = (Map<String, Object>)overallFeature.get("attributes");
                    overallCounts = new String[]{
                            String.valueOf(att.get("上报数")),
                            String.valueOf(att.get("应结案数")),

                            String.valueOf(att.get("结案数")),
                            String.valueOf(att.get("结案率"))};

                    /////////////////////////// 请求年度受理案案件分类数据 ////////////////////////////////////////////////////////////////////////////////

                    Date date = new Date();

                    // The range is two epoch-millisecond values joined by a comma, the start of
                    // January 1 and the last second of December 31 of the current year; 1900 is
                    // added because Date.getYear counts from 1900.
                    String yearRange = BaseClassUtil.parseTime(date.getYear()+1900+"-01-01 00:00:00").getTime()+","+BaseClassUtil.parseTime(date.getYear()+1900+"-12-31 23:59:59").getTime();

                    // Grouping by both event and component category returns one feature per
                    // category, and these are folded into reportMap below.
                    String reportMsgPostBody = "{\"items\":[\"上报数\"],\"groupByFieldsForStatistics\":[\"事件大类\",\"部件大类\"],\"time\":\""+yearRange+"\"}";

                    String reportMsgResult = NetUtil.executeHttpPost(url+NetUtil.getToken(), reportMsgPostBody);

                    features = (List<Map<String, Object>>)((Map<String, Object>)mapper.readValue(reportMsgResult, Map.class).get("report")).get("features");

                    reportMap = new HashMap<>();

                    Map<String, Object> sourceAtt;
                    for(Map<String, Object> res : features){
                        sourceAtt = (Map<String, Object>)res.get("attributes");
                        // Counts are parsed from their string form, so a JSON number such as 12
                        // becomes the int 12.
                        int count = Integer.valueOf(sourceAtt.get("上报数").toString());

                        // The event category name is preferred, and the component category name is
                        // used only when the event name is empty; features with neither are
                        // dropped, and a name seen twice keeps the later count.
                        if(!TextUtils.isEmpty((String) sourceAtt.get("事件大类"))){
                            reportMap.put(String.valueOf(sourceAtt.get("事件大类")), count);
                        }else if(!TextUtils.isEmpty((String) sourceAtt.get("部件大类"))){
                            reportMap.put(String.valueOf(sourceAtt.get("部件大类")), count);
                        }
                    }

                    /////////////////////////// 请求案件来源 ////////////////////////////////////////////////////////////////////////////////

                    String caseSourcePostBody = "{\"items\":[\"上报数\"],\"groupByFieldsForStatistics\":[\"案件来源\"],\"time\":\"\"}";

                    String caseSourceResult = NetUtil.executeHttpPost(url+NetUtil.getToken(), caseSourcePostBody);

                    features = (List<Map<String, Object>>)((Map<String, Object>)mapper.readValue(caseSourceResult, Map.class).get("report")).get("features");

                    sourceMap = new HashMap<>();

                    for(Map<String, Object> res : features){
                        sourceAtt = (Map<String, Object>)res.get("attributes");
                        int count = Integer.valueOf(sourceAtt.get("上报数").toString());
                        // String.valueOf turns a missing source into the key "null" instead of
                        // skipping that feature.
                        sourceMap.put(String.valueOf(sourceAtt.get("案件来源")), count);
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                    return "获取统计数据失败";
                }
                // Results reach onSuccess through fields; this return value only names a failure.
                return null;
            }

            @Override
            protected void onSuccess(final String errorMessage) {
                // Views are filled in order. If a request failed, its message is shown, the first
                // null field throws here, and every chart and legend after it stays empty.
                try {
                    if (errorMessage != null) {
                        Toast.makeText(BossStatisticsActivity.this, errorMessage, Toast.LENGTH_SHORT).show();
                    }

                    ((TextView)findViewById(R.id.tvTip1)).setText(todayCounts[0]+"件");
                    ((TextView)findViewById(R.id.tvTip2)).setText(todayCounts[1]+"件");
                    ((TextView)findViewById(R.id.tvTip3)).setText(todayCounts[2]+"件");
                    ((TextView)findViewById(R.id.tvTip4)).setText(todayCounts[3]+"件");

                    // The chart is styled first, then given data built from reportMap, then
                    // redrawn.
                    mLineChart = (LineChart) findViewById(R.id.spread_line_chart);

                    showChart(mLineChart);

                    mLineChart.setData(getLineData());

                    mLineChart.invalidate();

                    // 设置年度受理案案分类
                    customizeLegend(reportMap, R.id.layoutReport);

                    // 设置案案来源
                    init(R.id.chartCase, ColorTemplate.MATERIAL_COLORS);

                    customizeLegend(sourceMap, R.id.layoutSource);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

        }.myExecute();

    }

    @Override
    protected void setDefaultContentView() {
        try {
            // The super call comes first; the statistics layout is then added into the
            // baseFragment container found in the current content view.
            super.setDefaultContentView();
            View view = getLayoutInflater().inflate(R.layout.boss_case_statistics, null);
            ((ViewGroup) findViewById(R.id.baseFragment)).addView(view);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void showChart(LineChart lineChart) {
        lineChart.setDrawBorders(false);  ///是否在折线图上添加边框

        Description description = new Description();
        description.setText("");
        lineChart.setDescription(description);// 数据描述
        //如果没有数据的时候，会显示这个，类似listview的emtpyview
        lineChart.setNoDataText("You need to provide data for the chart.");
        lineChart.setDrawGridBackground(false); // 是否显示表格颜色
        // Touch is off, so the drag and scale settings below get no user input to act on.
        lineChart.setTouchEnabled(false); // 设置是否可以触摸
        lineChart.setDragEnabled(true);// 是否可以拖拽
        lineChart.setScaleEnabled(true);// 是否可以缩放
        lineChart.setPinchZoom(false);    // 关闭双指等比缩放

        lineChart.getAxisRight().setEnabled(false);    //禁止右端的线

        // 不显示表格颜色
        lineChart.getXAxis().setGridColor(Color.TRANSPARENT);

        // 不显示坐标轴
        XAxis xAxis = lineChart.getXAxis();
        // The x axis here and the legend below are disabled, so the styling after each
        // setEnabled(false) stays hidden unless they are enabled again.
        xAxis.setEnabled(false);
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM); //设置x轴的显示位置
        xAxis.setAvoidFirstLastClipping(true);//图表将避免第一个和最后一个标签条目被减掉在图表或屏幕的边缘

        Legend legend = lineChart.getLegend();
        legend.setEnabled(false);
        legend.setForm(Legend.LegendForm.CIRCLE);
        legend.setFormSize(6f);
        legend.setTextColor(Color.WHITE);
    }

    //折线数据
    private LineData getLineData() {

        int index = 0;
        ArrayList<Entry> values = new ArrayList<>();//数值
        // Each category becomes one point at x = 0, 1, 2 … in HashMap iteration order, so the x
        // positions carry no meaning of their own; customizeLegend walks the same map in the same
        // order, matching point n to legend row n.
        for(Map.Entry<String, Integer> entry : reportMap.entrySet()){
            values.add(new Entry(index, entry.getValue()));
            index++;
        }

        LineDataSet lineDataSet;
        lineDataSet = new LineDataSet(values, "年度受理案件分类");  // 设置线一
        lineDataSet.setLineWidth(1.75f);  // 线宽
        lineDataSet.setCircleRadius(5f);  // 显示的圆形大小
        lineDataSet.setValueTextSize(10f);// 数值文字大小
        int color = getResources().getColor(R.color.orangered);
        lineDataSet.setColor(color);  // 显示颜色
        // Circle colours cycle through MATERIAL_COLORS by point index, the same
        // index-modulo-length rule the legend swatches use.
        lineDataSet.setCircleColors(ColorTemplate.MATERIAL_COLORS);  // 圆形的颜色
        lineDataSet.setHighLightColor(color); // 高亮的线的颜色

        LineData lineData = new LineData(lineDataSet);
        lineData.setValueFormatter(new IValueFormatter() {
            @Override
            public String getFormattedValue(float value, Entry entry, int dataSetIndex, ViewPortHandler viewPortHandler) {

                // Point labels show whole numbers, e.g. 12.0 is drawn as 12.
                return String.valueOf((int)value);
            }
        });

        return lineData;
    }


    /**
     * Fills the pie chart at chartId from sourceMap; its entry labels and built-in legend are off
     * because customizeLegend draws the legend beside it.
     */
    private void init(int chartId, int[] colors) {

        PieChart mChart = (PieChart) findViewById(chartId);

        Description description = new Description();
        description.setText("");
        mChart.setDescription(description);// 数据描述
        mChart.setDrawEntryLabels(false);
        Legend legend = mChart.getLegend();
        legend.setFormSize(6f);
        legend.setEnabled(false);

        //源数据
        List<PieEntry> sourcePieEntries = new ArrayList<>();
        for(Map.Entry<String, Integer> entry : sourceMap.entrySet()){
            // Each slice's value is the count, and its label is the source name followed by the
            // count and a unit suffix; entry labels are not drawn.
            sourcePieEntries.add(new PieEntry(entry.getValue(), entry.getKey()+""+entry.getValue()+"件"));
        }

        PieDataSet dataSet = new PieDataSet(sourcePieEntries, "");

        dataSet.setColors(colors);
        dataSet.setValueTextSize(20f);

        PieData data = new PieData(dataSet);
        data.setValueTextColor(Color.BLACK);
        // Setting the size on PieData applies it to its data sets, so this repeats the size
        // already set on the data set above.
        data.setValueTextSize(20f);
        mChart.setData(data);
        mChart.invalidate();
    }

    /**
     * Adds one legend row per map entry into the container at layoutId; rows are appended without
     * clearing the container, so a second call adds a second set.
     */
    private void customizeLegend(Map<String, Integer> dataMap, int layoutId) {
        int index = 0;
        for(Map.Entry<String, Integer> entry : dataMap.entrySet()){

            LinearLayout childMainLayout;
            // 水平布局
            LinearLayout.LayoutParams mainParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
            childMainLayout = new LinearLayout(BossStatisticsActivity.this);
            childMainLayout.setOrientation(LinearLayout.HORIZONTAL);
            // Each row takes equal weight in the container and has a 25 dp left margin.
            mainParams.setMargins(DimenTool.dip2px(BossStatisticsActivity.this, 25), 0, 0, 0);
            mainParams.weight = 1;
            childMainLayout.setGravity(Gravity.CENTER_VERTICAL);
            childMainLayout.setLayoutParams(mainParams);
            // 色块
            LinearLayout.LayoutParams colorParams = new LinearLayout.LayoutParams(20, 20);
            colorParams.setMargins(0, 0, 20, 0);
            LinearLayout colorLayout = new LinearLayout(BossStatisticsActivity.this);
            colorLayout.setLayoutParams(colorParams);
            // The colour index wraps with modulo, so with more entries than colours the palette
            // repeats; the entry whose index equals the palette length gets the first colour
            // again.
            colorLayout.setBackgroundColor(ColorTemplate.MATERIAL_COLORS[index%ColorTemplate.MATERIAL_COLORS.length]);
            childMainLayout.addView(colorLayout);

            TextView textView = new TextView(BossStatisticsActivity.this);
            textView.setText(entry.getKey());
            childMainLayout.addView(textView);

            TextView numTextView = new TextView(BossStatisticsActivity.this);
            numTextView.setText( " "+entry.getValue()+" 件");
            childMainLayout.addView(numTextView);

            ((ViewGroup) findViewById(layoutId)).addView(childMainLayout);
            index++;
        }


    }

}
