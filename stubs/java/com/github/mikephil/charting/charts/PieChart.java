package com.github.mikephil.charting.charts;

import android.content.Context;
import android.util.AttributeSet;

import com.github.mikephil.charting.data.PieData;

/** Stand-in for MPAndroidChart 3.0.x PieChart: keeps its PieData, draws nothing. */
public class PieChart extends Chart<PieData> {
	public PieChart(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setDrawEntryLabels(boolean enabled) {
	}
}
