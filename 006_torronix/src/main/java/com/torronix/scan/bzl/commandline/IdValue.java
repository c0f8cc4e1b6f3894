package com.torronix.scan.bzl.commandline;

import com.torronix.scan.model.Reportable;

/**
 * Event data holder, as its serializer reads and writes it.
 */
public final class IdValue implements Reportable {

    public final long id;
    public final String value;

    public IdValue(long id, String value) {
        this.id = id;
        this.value = value;
    }

    @Override
    public String toString() {
        return "IdValue{" + "id=" + id + ", value=" + value + "}";
    }
}
