package com.github.mikephil.charting.formatter;

import com.github.mikephil.charting.components.AxisBase;

/**
 * Stand-in for MPAndroidChart 3.0.x IAxisValueFormatter: turns an axis value into its label (the
 * stand-in charts draw no labels, so it is never called).
 */
public interface IAxisValueFormatter {
	String getFormattedValue(float value, AxisBase axis);

	int getDecimalDigits();
}
