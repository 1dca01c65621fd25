package com.ixderex.module.gps.entity;

/**
 * FeatureServer applyEdits reply: {"addResults":[{"success":true,...}],...} (Gson target).
 */
public class EditResults {
    public EditResult[] addResults;
}
