package com.torronix.scan.model.event;

import com.torronix.scan.model.Reportable;

/**
 * Event data holder, as its serializer reads and writes it.
 */
public final class EmptyEvent2 implements Reportable {

    public EmptyEvent2() {
    }

    @Override
    public String toString() {
        return "EmptyEvent2{" + "}";
    }
}
