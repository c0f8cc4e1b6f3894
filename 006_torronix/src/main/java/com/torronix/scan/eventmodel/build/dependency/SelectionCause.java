package com.torronix.scan.eventmodel.build.dependency;

import com.torronix.scan.model.Reportable;

/**
 * Event data holder, as its serializer reads and writes it.
 */
public final class SelectionCause implements Reportable {

    public final String cause;
    public final String description;

    public SelectionCause(String cause, String description) {
        this.cause = cause;
        this.description = description;
    }

    @Override
    public String toString() {
        return "SelectionCause{" + "cause=" + cause + ", description=" + description + "}";
    }
}
