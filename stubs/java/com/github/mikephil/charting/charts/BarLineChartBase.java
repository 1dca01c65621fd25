package com.github.mikephil.charting.charts;

import android.content.Context;
import android.util.AttributeSet;

import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.ChartData;

/**
 * Stand-in for MPAndroidChart 3.0.x BarLineChartBase: adds the x axis and two y axes; its touch and
 * grid settings change nothing here.
 */
public abstract class BarLineChartBase<T extends ChartData<?>> extends Chart<T> {
	private final XAxis xAxis = new XAxis();
	private final YAxis axisLeft = new YAxis();
	private final YAxis axisRight = new YAxis();

	public BarLineChartBase(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public XAxis getXAxis() {
		return xAxis;
	}

	public YAxis getAxisLeft() {
		return axisLeft;
	}

	public YAxis getAxisRight() {
		return axisRight;
	}

	public void setScaleEnabled(boolean enabled) {
	}

	public void setPinchZoom(boolean enabled) {
	}

	public void setDragEnabled(boolean enabled) {
	}

	public void setDrawGridBackground(boolean enabled) {
	}

	/**
	 * Ignored; MPAndroidChart draws a border around the chart.
	 */
	public void setDrawBorders(boolean enabled) {
	}

	/**
	 * Ignored; MPAndroidChart hides value labels past this many visible entries.
	 */
	public void setMaxVisibleValueCount(int count) {
	}
}
