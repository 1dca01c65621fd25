/*
 * Groups a FOURPARAM value and a SEVENPARAM value in one holder.
 */
package com.ixderex.module.gps.trans;

class SEVENFOUR {
    FOURPARAM four_param;
    SEVENPARAM seven_param;
}
