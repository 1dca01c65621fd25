/*
 * Wrapper holding an array of Attribute records in one field.
 */
package com.ixderex.module.lq.simplelaw;

public class Attributes {
    public Attribute[] attributes;
}
