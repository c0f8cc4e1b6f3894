package com.torronix.scan.model.events.plugin;

import com.torronix.scan.model.Reportable;

/**
 * Event data holder, as its serializer reads and writes it.
 */
public final class PluginReference implements Reportable {

    public final PluginType type;
    public final String id;

    public PluginReference(PluginType type, String id) {
        this.type = type;
        this.id = id;
    }

    @Override
    public String toString() {
        return "PluginReference{" + "type=" + type + ", id=" + id + "}";
    }
}
