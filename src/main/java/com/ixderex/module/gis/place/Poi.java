package com.ixderex.module.gis.place;

/**
 * A place near a geocoded location: its name, its address and its point (x longitude,
 * y latitude).
 */
public class Poi {
	public String name;
	public String addr;
	public Point point;

	public static class Point {
		public double x;
		public double y;
	}
}
