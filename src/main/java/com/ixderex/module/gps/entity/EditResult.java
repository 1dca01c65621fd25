package com.ixderex.module.gps.entity;

/**
 * Outcome of one feature in a FeatureServer applyEdits reply (Gson target).
 */
public class EditResult {
    public boolean success;
}
