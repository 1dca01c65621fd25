/*
 * Plain holder for four coefficients A1 to A4 and values f, a and e2.
 */
package com.ixderex.module.gps.trans;

class XA_ELIPSE {
    public double A1;
    public double A2;
    public double A3;
    public double A4;

    public double f;
    public double a;
    public double e2;
}
