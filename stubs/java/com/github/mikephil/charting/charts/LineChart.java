package com.github.mikephil.charting.charts;

import android.content.Context;
import android.util.AttributeSet;

import com.github.mikephil.charting.data.LineData;

/** Stand-in for MPAndroidChart 3.0.x LineChart: keeps its LineData, draws nothing. */
public class LineChart extends BarLineChartBase<LineData> {
	public LineChart(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
