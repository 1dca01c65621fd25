package com.github.mikephil.charting.charts;

import android.content.Context;
import android.util.AttributeSet;

import com.github.mikephil.charting.data.BarData;

/** Stand-in for MPAndroidChart 3.0.x BarChart: keeps its BarData, draws nothing. */
public class BarChart extends BarLineChartBase<BarData> {
	public BarChart(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setDrawBarShadow(boolean enabled) {
	}

	public void setDrawValueAboveBar(boolean enabled) {
	}
}
