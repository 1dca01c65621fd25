package com.github.mikephil.charting.utils;

/** Stand-in for MPAndroidChart 3.0.x ColorTemplate: two palettes of distinct opaque colours. */
public class ColorTemplate {
	public static final int[] COLORFUL_COLORS = { 0xffe53935, 0xfffb8c00, 0xfffdd835, 0xff43a047, 0xff1e88e5 };
	public static final int[] MATERIAL_COLORS = { 0xff00897b, 0xff8e24aa, 0xfff4511e, 0xff3949ab };
}
