package com.ixderex.entity;

import com.ixderex.db.DatabaseHelper;

/**
 * A stored report of one user: its key, its data (JSON) and the user id. As its own table
 * ("BaseReport", made at start by MyApplication.registerMenu) it holds form drafts, keyed by the
 * report type label; ReportInBackEntity extends it for the "ReportInBack" table.
 */
public class BaseReportEntity {
    protected String key;
    protected String data;
    protected long userId;

    public BaseReportEntity() {
    }

    public BaseReportEntity(String data, long userId, String key) {
        this.data = data;
        this.userId = userId;
        this.key = key;
    }

    public String getKey() {
        return key;
    }

    public String getData() {
        return data;
    }

    /**
     * Adds this object as a new row of its class's table; returns the row id, -1 on failure.
     */
    public long insert() {
        return DatabaseHelper.getInstance().insert(this);
    }
}
