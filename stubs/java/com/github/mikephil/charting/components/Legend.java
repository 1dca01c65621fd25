package com.github.mikephil.charting.components;

/** Stand-in for MPAndroidChart 3.0.x Legend: the legend's settings (they change nothing here). */
public class Legend extends ComponentBase {
	/**
	 * MPAndroidChart's LegendForm also has NONE, EMPTY, DEFAULT and LINE.
	 */
	public enum LegendForm {
		SQUARE, CIRCLE
	}

	public enum LegendVerticalAlignment {
		BOTTOM
	}

	public enum LegendHorizontalAlignment {
		LEFT
	}

	public enum LegendOrientation {
		HORIZONTAL
	}

	public void setForm(LegendForm form) {
	}

	public void setVerticalAlignment(LegendVerticalAlignment alignment) {
	}

	public void setHorizontalAlignment(LegendHorizontalAlignment alignment) {
	}

	public void setOrientation(LegendOrientation orientation) {
	}

	public void setDrawInside(boolean drawInside) {
	}

	public void setFormSize(float size) {
	}

	public void setXEntrySpace(float space) {
	}
}
