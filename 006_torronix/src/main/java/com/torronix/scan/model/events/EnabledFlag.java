package com.torronix.scan.model.events;

import com.torronix.scan.model.Reportable;

/**
 * Event data holder, as its serializer reads and writes it.
 */
public final class EnabledFlag implements Reportable {

    public final boolean enabled;

    public EnabledFlag(boolean enabled) {
        this.enabled = enabled;
    }

    @Override
    public String toString() {
        return "EnabledFlag{" + "enabled=" + enabled + "}";
    }
}
