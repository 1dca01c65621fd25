package com.github.mikephil.charting.charts;

import android.content.Context;
import android.util.AttributeSet;

import com.github.mikephil.charting.data.BarData;

/** Stand-in for MPAndroidChart 3.0.x BarChart: keeps its BarData and bar settings, draws nothing. */
public class BarChart extends BarLineChartBase<BarData> {
	private boolean drawBarShadow, drawValueAboveBar = true;

	public BarChart(Context context) {
		super(context);
	}

	public BarChart(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setDrawBarShadow(boolean enabled) {
		drawBarShadow = enabled;
	}

	public boolean isDrawBarShadowEnabled() {
		return drawBarShadow;
	}

	public void setDrawValueAboveBar(boolean enabled) {
		drawValueAboveBar = enabled;
	}

	public boolean isDrawValueAboveBarEnabled() {
		return drawValueAboveBar;
	}
}
