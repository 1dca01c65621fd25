package com.github.mikephil.charting.data;

import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;

import java.util.ArrayList;
import java.util.List;

/** Stand-in for MPAndroidChart 3.0.x LineDataSet: adds line width, circle radius and colours. */
public class LineDataSet extends DataSet<Entry> implements ILineDataSet {
	private float lineWidth = 1f;
	private float circleRadius = 4f;
	private final List<Integer> circleColors = new ArrayList<Integer>();
	private int highLightColor = 0xff000000;

	public LineDataSet(List<Entry> values, String label) {
		super(values, label);
	}

	public void setLineWidth(float width) {
		lineWidth = width;
	}

	public float getLineWidth() {
		return lineWidth;
	}

	public void setCircleRadius(float radius) {
		circleRadius = radius;
	}

	public float getCircleRadius() {
		return circleRadius;
	}

	public void setCircleColors(int... colors) {
		circleColors.clear();
		for (int c : colors)
			circleColors.add(c);
	}

	public List<Integer> getCircleColors() {
		return circleColors;
	}

	public void setHighLightColor(int color) {
		highLightColor = color;
	}

	public int getHighLightColor() {
		return highLightColor;
	}
}
