package com.ixderex.entity;

import java.util.List;

/**
 * EventBus event: the address candidates found for the current position.
 */
public class UpdateCurrentAddressEvent {
    public final List<String> addrs;

    public UpdateCurrentAddressEvent(List<String> addrs) {
        this.addrs = addrs;
    }
}
