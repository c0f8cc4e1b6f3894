package com.torronix.scan.model.event.descriptor;

import com.torronix.scan.model.Reportable;

/**
 * Event data holder, as its serializer reads and writes it.
 */
public final class DisplayDescriptor implements Reportable {

    public final String displayName;
    public final String className;

    public DisplayDescriptor(String displayName, String className) {
        this.displayName = displayName;
        this.className = className;
    }

    @Override
    public String toString() {
        return "DisplayDescriptor{" + "displayName=" + displayName + ", className=" + className + "}";
    }
}
