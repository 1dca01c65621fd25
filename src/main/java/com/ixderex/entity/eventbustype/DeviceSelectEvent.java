package com.ixderex.entity.eventbustype;

/**
 * Adds filed, filedVal, patrolNo and layerName to a position selection.
 */
public class DeviceSelectEvent extends PositionSelectEvent {

    public String filed;
    public String filedVal;
    public String patrolNo;
    public String layerName;
}
