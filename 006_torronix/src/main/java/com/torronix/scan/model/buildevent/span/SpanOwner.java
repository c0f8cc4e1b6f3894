/*
 * Immutable pair of a MvnOutputOwnerRefType_1 value and a long id, set once by the constructor;
 * toString prints both, with null shown as null if no type was given.
 */
package com.torronix.scan.model.buildevent.span;

import com.torronix.scan.eventmodel.maven.output.MvnOutputOwnerRefType_1;

import com.torronix.scan.model.Reportable;

/**
 * Event data holder, as its serializer reads and writes it.
 */
public final class SpanOwner implements Reportable {

    public final MvnOutputOwnerRefType_1 type;
    public final long id;

    public SpanOwner(MvnOutputOwnerRefType_1 type, long id) {
        this.type = type;
        this.id = id;
    }

    @Override
    public String toString() {
        return "SpanOwner{" + "type=" + type + ", id=" + id + "}";
    }
}
