package com.github.mikephil.charting.components;

/** Stand-in for MPAndroidChart 3.0.x YAxis. */
public class YAxis extends AxisBase {
	public enum YAxisLabelPosition {
		OUTSIDE_CHART
	}

	public void setPosition(YAxisLabelPosition position) {
	}

	/** Room above the highest value, in percent of the range. */
	public void setSpaceTop(float percent) {
	}
}
