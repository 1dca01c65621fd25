/*
 * Holds an x and a y offset, with no behaviour.
 */
package com.ixderex.module.gps.trans;

class TWOPARAM {
    public double x_off;
    public double y_off;
}
