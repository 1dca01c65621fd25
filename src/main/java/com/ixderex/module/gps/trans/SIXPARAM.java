/*
 * Holds a factor m, an angle and two x/y reference points.
 */
package com.ixderex.module.gps.trans;

class SIXPARAM {
    public double m;
    public double angle;
    public double x0_gps;
    public double y0_gps;
    public double x0_local;
    public double y0_local;
}
