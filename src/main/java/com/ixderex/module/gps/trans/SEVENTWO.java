/*
 * Pairs a SEVENPARAM with a TWOPARAM so both are carried together.
 */
package com.ixderex.module.gps.trans;

class SEVENTWO {
    SEVENPARAM seven_param;
    TWOPARAM two_param;
}
