/*
 * Day, hour and minute amounts plus an urgent flag, which is boxed and can be null.
 */
package com.ixderex.module.lq.casereport;

public class TimeDispose {
    public int day;
    public int hour;
    public int minute;
    public Boolean urgent;
}
