/*
 * Plain mutable holder for a location, a list of names and an address.
 */
package com.ixderex.entity.eventbustype;

import java.util.ArrayList;
import java.util.List;

public class PositionSelectEvent {

    public String loc;
    public List<String> names = new ArrayList<>();
    public String addr;
}
