/*
 * Pairs a Key string with its group of ComponentDetails entries.
 */
package com.ixderex.module.lq.casereport;

public class ComponentItem {
    public String Key;
    public ComponentDetails[] Value;
}
