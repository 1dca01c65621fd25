package com.ixderex.module.gps.trans;

/**
 * Four-parameter plane transform: shift, rotation and scale. Fields start at 0.0;
 * TransParams.clone copies them through JSON.
 */
class FOURPARAM {
    public double x_off;
    public double y_off;
    public double angle;
    public double m;
}
