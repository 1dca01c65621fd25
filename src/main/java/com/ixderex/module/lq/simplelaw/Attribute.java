/*
 * Plain record of a numeric featureId and two string fields, with no behavior.
 */
package com.ixderex.module.lq.simplelaw;

public class Attribute {
    public long featureId;
    public String 登存流水号;
    public String 整改流水号;
}
