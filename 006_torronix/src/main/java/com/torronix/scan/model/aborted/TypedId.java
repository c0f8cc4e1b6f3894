package com.torronix.scan.model.aborted;

import com.torronix.scan.model.Reportable;

/**
 * Event data holder, as its serializer reads and writes it.
 */
public final class TypedId implements Reportable {

    public final AbortTarget type;
    public final String id;

    public TypedId(AbortTarget type, String id) {
        this.type = type;
        this.id = id;
    }

    @Override
    public String toString() {
        return "TypedId{" + "type=" + type + ", id=" + id + "}";
    }
}
