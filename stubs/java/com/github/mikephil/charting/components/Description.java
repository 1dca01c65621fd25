package com.github.mikephil.charting.components;

/** Stand-in for MPAndroidChart 3.0.x Description: the chart's description (nothing draws it). */
public class Description extends ComponentBase {
	public void setText(String text) {
	}
}
