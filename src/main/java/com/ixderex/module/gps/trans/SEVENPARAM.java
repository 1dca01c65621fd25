/*
 * Holds a factor m, three angle values and three x/y/z offsets.
 */
package com.ixderex.module.gps.trans;

class SEVENPARAM {
    public double m;
    public double x_angle;
    public double y_angle;
    public double z_angle;
    public double x_off;
    public double y_off;
    public double z_off;
}
