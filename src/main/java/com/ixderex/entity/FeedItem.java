package com.ixderex.entity;

/**
 * One filled-in form field: the field name and its value (Type is the control type, often "").
 */
public class FeedItem {
    public String Name;
    public String Type;
    public String Value;

    public FeedItem(String name, String type, String value) {
        this.Name = name;
        this.Type = type;
        this.Value = value;
    }
}
