/*
 * Holds parsed arrays of case sources, component groups, levels and event groups.
 */
package com.ixderex.module.lq.casereport;

public class CaseHost {
    public String[] sources;
    public ComponentItem[] components;
    public String[] levels;
    public EventItem[] events;
}
