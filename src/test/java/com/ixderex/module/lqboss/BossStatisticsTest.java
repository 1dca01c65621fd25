/*
 * Robolectric test that opens the leader's statistics screen and checks the four tip counts, the
 * line chart of this year's reports per category and the pie chart of reports per source. The
 * year's figures come from a SQL query on the server's flow table. The test matches them against
 * the custom legend rows, then against the line points in legend order. The pie's slices and the
 * legend are checked against fixed counts.
 */
package com.ixderex.module.lqboss;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.view.ViewGroup;
import android.widget.TextView;

import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.charts.PieChart;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.PieEntry;
import com.ixderex.AppTestBase;
import com.ixderex.R;

import org.junit.Test;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/** 统计分析: today's tips, this year's reports per category (line), all reports per source (pie). */
public class BossStatisticsTest extends AppTestBase {

    /** The custom legend's rows: name -> count. */
    static Map<String, Integer> legend(Activity a, int layout) {
        // A LinkedHashMap keeps the legend's row order, which is what lets the line points be
        // paired with the legend by position below.
        Map<String, Integer> out = new LinkedHashMap<>();
        ViewGroup rows = (ViewGroup) a.findViewById(layout);
        for (int i = 0; i < rows.getChildCount(); i++) {
            ViewGroup row = (ViewGroup) rows.getChildAt(i);
            // In each row the second child holds the name and the third holds the count, such as
            // "5件", which gives 5 once the suffix is stripped.
            out.put(((TextView) row.getChildAt(1)).getText().toString(),
                    Integer.valueOf(((TextView) row.getChildAt(2)).getText().toString().replace("件", "").trim()));
        }
        return out;
    }

    @Test
    public void tipsLineAndPieChartsShowTheServersCounts() {
        Activity home = loginAs("leader");
        home.findViewById(R.id.rbStatistics).performClick();
        final Activity stats = startNext(home);
        final PieChart pie = (PieChart) stats.findViewById(R.id.chartCase);
        // Pie data is set only after the server's answer arrives, so its presence marks the screen
        // as filled.
        waitUntil("the statistics", () -> pie.getData() != null);
        assertEquals("2件", BossHomeTest.text(stats, R.id.tvTip1)); // today's reports
        for (int tip : new int[]{R.id.tvTip2, R.id.tvTip3, R.id.tvTip4}) assertEquals("0件", BossHomeTest.text(stats, tip));

        Map<String, Integer> year = new HashMap<>();
        for (Map<String, Object> r : server.rows("SELECT COALESCE(\"事件大类\", '') E, COALESCE(\"部件大类\", '') P, COUNT(*) N FROM FLOW_41010100"
                + " WHERE YEAR(TRIGGER_STAMP)=YEAR(CURRENT_TIMESTAMP) GROUP BY \"事件大类\", \"部件大类\""))
            year.put(r.get("E").toString().isEmpty() ? r.get("P").toString() : r.get("E").toString(), ((Number) r.get("N")).intValue());
        Map<String, Integer> legend = legend(stats, R.id.layoutReport);
        // Map equality ignores order, so the HashMap from the query can be compared with the
        // ordered legend.
        assertEquals(year, legend);
        List<? extends Entry> points = ((LineChart) stats.findViewById(R.id.spread_line_chart)).getData().getDataSets().get(0).getValues();
        assertEquals(legend.size(), points.size());
        int i = 0;
        // Float.compare gives 0 only on an exact match, for example a legend count of 3 and a
        // point at 3.0f.
        for (Integer n : legend.values()) assertEquals(0, Float.compare(n, points.get(i++).getY()));

        Map<String, Integer> sources = new HashMap<>();
        sources.put("监督上报", 5);
        sources.put("公众举报", 1);
        assertEquals(sources, legend(stats, R.id.layoutSource));
        Map<String, Integer> slices = new HashMap<>();
        for (PieEntry slice : pie.getData().getDataSets().get(0).getValues()) slices.put(slice.getLabel(), (int) slice.getValue());
        Map<String, Integer> expected = new HashMap<>();
        // Slice labels append the count with "件" to the source name, while the value stays the
        // bare count.
        expected.put("监督上报5件", 5);
        expected.put("公众举报1件", 1);
        assertEquals(expected, slices);
    }
}
