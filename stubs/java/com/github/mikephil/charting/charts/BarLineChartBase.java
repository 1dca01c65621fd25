package com.github.mikephil.charting.charts;

import android.content.Context;
import android.util.AttributeSet;

import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.ChartData;

/**
 * Stand-in for MPAndroidChart 3.0.x BarLineChartBase: adds the x axis and two y axes, whose label
 * values are worked out from the data's range when data is set, and the touch and grid settings.
 */
public abstract class BarLineChartBase<T extends ChartData<?>> extends Chart<T> {
	private final XAxis xAxis = new XAxis();
	private final YAxis axisLeft = new YAxis();
	private final YAxis axisRight = new YAxis();
	private boolean scaleEnabled = true, pinchZoom, dragEnabled = true, drawGridBackground, drawBorders;
	private int maxVisibleValueCount = 100;

	public BarLineChartBase(Context context) {
		super(context);
	}

	public BarLineChartBase(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public void setData(T data) {
		super.setData(data);
		float[] r = data == null ? new float[4] : data.getRange();
		xAxis.computeEntries(r[0], r[1]);
		for (YAxis y : new YAxis[] { axisLeft, axisRight }) {
			float min = Math.min(0f, r[2]);
			y.computeEntries(min, r[3] + (r[3] - min) * y.getSpaceTop() / 100f);
		}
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
		scaleEnabled = enabled;
	}

	public boolean isScaleXEnabled() {
		return scaleEnabled;
	}

	public void setPinchZoom(boolean enabled) {
		pinchZoom = enabled;
	}

	public boolean isPinchZoomEnabled() {
		return pinchZoom;
	}

	public void setDragEnabled(boolean enabled) {
		dragEnabled = enabled;
	}

	public boolean isDragEnabled() {
		return dragEnabled;
	}

	public void setDrawGridBackground(boolean enabled) {
		drawGridBackground = enabled;
	}

	public void setDrawBorders(boolean enabled) {
		drawBorders = enabled;
	}

	public void setMaxVisibleValueCount(int count) {
		maxVisibleValueCount = count;
	}

	public int getMaxVisibleCount() {
		return maxVisibleValueCount;
	}
}
