package com.ixderex.entity.eventbustype;

/**
 * Adds field, fieldVal, patrolNo and layerName to a position selection.
 */
public class DeviceSelectEvent extends PositionSelectEvent {

    public String field;
    public String fieldVal;
    public String patrolNo;
    public String layerName;
}
