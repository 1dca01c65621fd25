/*
 * Shows a bar chart of how many local report records the current user created in one chosen month,
 * one bar per category listed in a string resource. onCreate builds the category list, styles the
 * chart and prepares the five most recent months, then calls changeTimeSpan for the current month.
 * changeTimeSpan turns the chosen month into a date range, counts ReportInBack rows by type in the
 * local SQLite database, writes each count into the matching category and redraws the chart. The
 * top-right button reopens the month list, and each pick calls changeTimeSpan again.
 */
package com.ixderex.module.lq.casestatistics;

import android.database.Cursor;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.components.AxisBase;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.formatter.IAxisValueFormatter;
import com.github.mikephil.charting.interfaces.datasets.IBarDataSet;
import com.github.mikephil.charting.utils.ColorTemplate;
import com.ixderex.BaseActivity;
import com.ixderex.MyApplication;
import com.ixderex.R;
import com.ixderex.common.util.BaseClassUtil;
import com.ixderex.common.widget.fragment.ListDialogFragment;
import com.ixderex.config.ServerConnectConfig;
import com.ixderex.db.DatabaseHelper;
import com.ixderex.doinback.ReportInBackEntity;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class StatisticsActivity extends BaseActivity {

    private BarChart mBarChart;
    Calendar calendar;
    /**
     * Parallel arrays filled in onCreate: index 0 is the current month and index i is i months
     * earlier, with items[i] as the label shown for calendars[i].
     */
    Calendar[] calendars = new Calendar[5];
    String[] items = new String[5];
    /**
     * Kept in resource order; a bar's x position and its axis label both use the item's index in
     * this list.
     */
    List<DataItem> dataItems;
    /**
     * One chart category: name is the axis label, alias is the type value stored in ReportInBack,
     * and num holds the count for the chosen month.
     */
    class DataItem{
        String name;
        String alias;
        int num;
        DataItem(String name){
            this.name=name;
            // A name with no case here keeps a null alias, so every name in statistics_items needs
            // a case before it can be matched in changeTimeSpan.
            switch (name){
                case "上报":
                    alias="案件上报";
                    break;
                case "环卫":
                    alias=ReportInBackEntity.TYPE_HWKHSB;
                    break;
                case "核实":
                    alias="核实反馈";
                    break;
                case "取证":
                    alias="违章取证";
                    break;
                case "核查":
                    alias="核查反馈";
                    break;
                case "处置":
                    alias="违章处置";
                    break;
                case "违核":
                    alias="违章核查";
                    break;
                case "违章":
                    alias=ReportInBackEntity.TYPE_WZJZSB;
                    break;
                case "执法":
                    alias=ReportInBackEntity.TYPE_JYZFSB;
                    break;
            }
            num=0;
        }
    }

    /**
     * Builds one DataItem per comma-separated entry of statistics_items, with all counts starting
     * at zero.
     */
    private void initDataItems(){
        String[] arrItems=getString(R.string.statistics_items).split(",");
        dataItems=new ArrayList<>();
        for(String item:arrItems){
            dataItems.add(new DataItem(item));
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getBaseTextView().setText("案件统计");
        initDataItems();
        // Must run after initDataItems, because the x-axis label count is taken from
        // dataItems.size(), and before changeTimeSpan, which draws into mBarChart.
        setBarChartStyle();
        // Pads the month to two digits, for example month 3 prints as "03".
        DecimalFormat df=new DecimalFormat("#00");
        for(int i=0;i<calendars.length;i++){
            Calendar c=Calendar.getInstance();
            c.setTime(new Date());
            if(i>0){
                // Calendar.add rolls the year back when needed: going back 3 months from month 2
                // of year Y gives month 11 of year Y-1.
                c.add(Calendar.MONTH,-i);
            }
            items[i]=c.get(Calendar.YEAR)+"年"+df.format(c.get(Calendar.MONTH)+1)+"月";
            calendars[i]=c;
        }
        // Shows the current month at start-up.
        changeTimeSpan(0);
        getBaseRightImageView().setImageResource(R.drawable.icon_more);
        getBaseRightImageView().setVisibility(View.VISIBLE);
        getBaseRightImageView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Dialog positions match the items array, so the clicked position indexes
                // calendars directly.
                ListDialogFragment fragment = new ListDialogFragment("请选择", items);
                fragment.setListItemClickListener(new ListDialogFragment.OnListItemClickListener() {
                    @Override
                    public void onListItemClick(int position, String item) {
                        changeTimeSpan(position);
                    }
                });
                fragment.show(getSupportFragmentManager(), "");
            }
        });
    }

    /**
     * Date range runs from day 1 of the chosen month to day 1 of the next month. Errors are only
     * printed, so the chart keeps whatever it showed before.
     */
    private void changeTimeSpan(int position){
        try{
            // Uses the stored Calendar itself rather than a copy, so every change below must be
            // undone before returning.
            calendar=calendars[position];
            TextView tvMonth=findViewById(R.id.tvMonth);
            tvMonth.setText(items[position]);
            // Saves the original instant so the day-of-month and month changes below can be
            // reversed.
            long time=calendar.getTimeInMillis();
            calendar.set(Calendar.DATE,1);
            String start=BaseClassUtil.getSystemTime("yyyy-MM-dd",calendar.getTime());
            // Day 1 plus one month is the first day of the next month; for month 12 the year moves
            // forward as well.
            calendar.add(Calendar.MONTH,1);
            String end=BaseClassUtil.getSystemTime("yyyy-MM-dd",calendar.getTime());
            // 恢复所选月份的原始时间
            calendar.setTimeInMillis(time);
            // SQL BETWEEN includes both ends, so rows whose CreateTime compares equal to the next
            // month's first day are also counted.
            String sql="select type,count(*) as c from ReportInBack where userId="+MyApplication.getInstance().getUserID()+" and CreateTime between '"+start+"' and '"+end+"' group by type order by type";

            String url = ServerConnectConfig.getInstance().getBaseServerPath() + "/professions/urban/evaluation/case?";
            String postStr="{\"type\":\"监督员考评\",\"where\":\""
                    + "案件来源='监督上报' and 上报人姓名='"
                    + MyApplication.getInstance().getUserBean().TrueName + "'\",\"groupByFieldsForStatistics\":[\"上报人姓名\"],\"time\":\""
                    + 1569859200000L + "," + 1572537599000L + "\",\"items\":[]}";
            Cursor cor = DatabaseHelper.getInstance().getSqLiteDatabase().rawQuery(sql,null);
            // Clears the previous month's counts so that types with no rows in this range show
            // zero.
            for(DataItem item:dataItems){
                item.num=0;
            }
            while (cor.moveToNext()){
                String stype=cor.getString(0);
                int count=cor.getInt(1);
                for(DataItem item:dataItems){
                    // Only the first item whose alias matches, ignoring case, receives the count;
                    // types with no matching alias are dropped.
                    if(item.alias.equalsIgnoreCase(stype)){
                        item.num=count;
                        break;
                    }
                }
            }
            cor.close();
            // Rebuilds the whole data set from the current nums, and invalidate forces the chart
            // to redraw with it.
            mBarChart.setData(getBarData());
            mBarChart.invalidate();

        }catch (Exception e){
            e.printStackTrace();
        }
    }

    @Override
    protected void setDefaultContentView() {
        try{
            super.setDefaultContentView();
            View view = getLayoutInflater().inflate(R.layout.lq_case_statistics, null);
            ViewGroup baseFragment = findViewById(R.id.baseFragment);
            baseFragment.addView(view);
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    private void setBarChartStyle() {
        mBarChart = (BarChart) findViewById(R.id.spread_bar_chart);
        mBarChart.setScaleEnabled(false);// 取消缩放
        mBarChart.setDrawBarShadow(false);
        mBarChart.setDrawValueAboveBar(true);
        mBarChart.setNoDataText(getString(R.string.not_search_statellite));
        mBarChart.getDescription().setEnabled(false);
        mBarChart.setMaxVisibleValueCount(60);// 超过该条目数时不显示数值
        mBarChart.setPinchZoom(false);// 禁止双指同时缩放x、y轴
        mBarChart.setDrawGridBackground(false);// 是否显示表格颜色
        XAxis xAxis = mBarChart.getXAxis();// 获取表格的X轴
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);// 设置X轴的显示位置
        xAxis.setDrawGridLines(false);// 不显示网格
        xAxis.setGranularity(0f);// 不限制x轴标签的最小间隔
        // Forcing the label count to the number of items spaces the axis entries so there is one
        // label per bar position.
        xAxis.setLabelCount(dataItems.size(),true);
        // Replaces numeric x values with category names.
        xAxis.setValueFormatter(new XValueFormatter());
        xAxis.setAvoidFirstLastClipping(true);

        IAxisValueFormatter iAxisValueFormatter = new YValueFormatter();

        YAxis leftAxis = mBarChart.getAxisLeft();// 获取左边Y轴
        leftAxis.setLabelCount(6, false);
        leftAxis.setValueFormatter(iAxisValueFormatter);
        leftAxis.setPosition(YAxis.YAxisLabelPosition.OUTSIDE_CHART);
        leftAxis.setSpaceTop(15f);
        // Both y axes start at zero, because counts are never negative.
        leftAxis.setAxisMinimum(0f);

        YAxis rightAxis = mBarChart.getAxisRight();// 获取右边的轴线
        rightAxis.setDrawGridLines(false);//不显示网格
        rightAxis.setLabelCount(6, false);
        rightAxis.setValueFormatter(iAxisValueFormatter);
        rightAxis.setSpaceTop(15f);
        rightAxis.setAxisMinimum(0f);
        // The right axis is styled but then hidden, so only the left axis draws labels.
        rightAxis.setEnabled(false);
        Legend mLegend = mBarChart.getLegend();// 获取图例
        mLegend.setVerticalAlignment(Legend.LegendVerticalAlignment.BOTTOM);
        mLegend.setHorizontalAlignment(Legend.LegendHorizontalAlignment.LEFT);
        mLegend.setOrientation(Legend.LegendOrientation.HORIZONTAL);
        mLegend.setDrawInside(false);
        mLegend.setForm(Legend.LegendForm.SQUARE);// 样式
        mLegend.setFormSize(9f);// 图例形状大小
        mLegend.setTextSize(11f);// 字体大小
        mLegend.setXEntrySpace(4f);
        // Legend is hidden, so its styling above has no visible effect.
        mLegend.setEnabled(false);
    }

    /**
     * Builds one bar per DataItem, with x as the list index and height as num, all in a single
     * data set.
     */
    private BarData getBarData() {
        ArrayList<BarEntry> values = new ArrayList<>();
        for (int i = 0; i < dataItems.size(); i++) {
            BarEntry barEntry = new BarEntry(i, dataItems.get(i).num);
            values.add(barEntry);
        }
        BarDataSet barDataSet = new BarDataSet(values, "任务统计");
        // Assigns colors from the template in turn, so adjacent bars get different colors.
        barDataSet.setColors(ColorTemplate.COLORFUL_COLORS);//多部数字分成不同颜色
        ArrayList<IBarDataSet> mBarDataSets = new ArrayList<>();
        mBarDataSets.add(barDataSet);
        BarData barData = new BarData(mBarDataSets);
        barData.setValueTextSize(10f);// 设置数值字体大小
        // Bars sit one x unit apart, so a width of 0.9 leaves a 0.1 gap between neighbours.
        barData.setBarWidth(0.9f);// 设置宽度
        return barData;
    }

    /**
     * 设置y轴的值
     */
    private class YValueFormatter implements IAxisValueFormatter {

        @Override
        public String getFormattedValue(float value, AxisBase axis) {
            // Truncates toward zero, so 2.8 prints as "2" and no fractional counts appear.
            return String.valueOf((int)value);
        }

        @Override
        public int getDecimalDigits() {
            return 0;
        }
    }

    /**
     * 设置x轴的值
     */
    private class XValueFormatter implements IAxisValueFormatter {

        @Override
        public String getFormattedValue(float value, AxisBase axis) {
            try{
                // Maps a value to a name through its position in the axis entries; entry i is
                // labelled with dataItems.get(i).
                for(int i=0;i<axis.mEntries.length;i++){
                    if(axis.mEntries[i]==value){
                        return dataItems.get(i).name;
                    }
                }
            }catch (Exception e){
                e.printStackTrace();
            }
            // Returned when the value is not among the entries or the index has no DataItem, since
            // that exception is caught above.
            return "未知";
        }

        @Override
        public int getDecimalDigits() {
            return 0;
        }
    }

}
