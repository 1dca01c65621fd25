package com.github.mikephil.charting.interfaces.datasets;

import com.github.mikephil.charting.data.Entry;

/** Stand-in for MPAndroidChart 3.0.x ILineDataSet. */
public interface ILineDataSet extends IDataSet<Entry> {
}
