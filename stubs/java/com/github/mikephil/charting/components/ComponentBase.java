package com.github.mikephil.charting.components;

/** Stand-in for MPAndroidChart 3.0.x ComponentBase: the settings shared by axes, legend and description. */
public abstract class ComponentBase {
	protected boolean mEnabled = true;
	protected float mTextSize = 10f;
	protected int mTextColor = 0xff000000;

	public void setEnabled(boolean enabled) {
		mEnabled = enabled;
	}

	public boolean isEnabled() {
		return mEnabled;
	}

	public void setTextSize(float size) {
		mTextSize = size;
	}

	public float getTextSize() {
		return mTextSize;
	}

	public void setTextColor(int color) {
		mTextColor = color;
	}

	public int getTextColor() {
		return mTextColor;
	}
}
