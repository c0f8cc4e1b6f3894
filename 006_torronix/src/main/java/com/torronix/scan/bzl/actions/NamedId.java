package com.torronix.scan.bzl.actions;

import com.torronix.scan.model.Reportable;

/**
 * Event data holder, as its serializer reads and writes it.
 */
public final class NamedId implements Reportable {

    public final long id;
    public final String name;

    public NamedId(long id, String name) {
        this.id = id;
        this.name = name;
    }

    @Override
    public String toString() {
        return "NamedId{" + "id=" + id + ", name=" + name + "}";
    }
}
