package com.torronix.scan.model.events;

import com.torronix.scan.model.Reportable;

/**
 * Event data holder, as its serializer reads and writes it.
 */
public final class EnabledFlagEvent implements Reportable {

    public final boolean enabled;

    public EnabledFlagEvent(boolean enabled) {
        this.enabled = enabled;
    }

    @Override
    public String toString() {
        return "EnabledFlagEvent{" + "enabled=" + enabled + "}";
    }
}
