/*
 * Pairs a Key string with its group of EventDetails entries.
 */
package com.ixderex.module.lq.casereport;

public class EventItem {
    public String Key;
    public EventDetails[] Value;
}
