package com.github.mikephil.charting.charts;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.data.ChartData;

/**
 * Stand-in for MPAndroidChart 3.0.x Chart: a plain View that keeps the data it is given (it draws
 * nothing), so it can be read back.
 */
public abstract class Chart<T extends ChartData<?>> extends View {
	protected T mData;
	private Description description = new Description();
	private final Legend legend = new Legend();

	public Chart(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setData(T data) {
		mData = data;
	}

	public T getData() {
		return mData;
	}

	public void setDescription(Description description) {
		this.description = description;
	}

	public Description getDescription() {
		return description;
	}

	public Legend getLegend() {
		return legend;
	}

	public void setNoDataText(String text) {
	}

	public void setTouchEnabled(boolean enabled) {
	}
}
