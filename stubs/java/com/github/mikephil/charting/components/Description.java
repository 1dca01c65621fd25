package com.github.mikephil.charting.components;

/** Stand-in for MPAndroidChart 3.0.x Description: the chart's description text. */
public class Description extends ComponentBase {
	private String text = "";

	public void setText(String text) {
		this.text = text;
	}

	public String getText() {
		return text;
	}
}
