package com.github.mikephil.charting.utils;

/** Stand-in for MPAndroidChart 3.0.x ViewPortHandler; the stand-in charts draw nothing, so it holds nothing. */
public class ViewPortHandler {
}
