/*
 * Immutable holder of a long id and two strings, a class name and a type. Its simple name matches
 * java.lang.reflect.Type, so a file using both must qualify one of them.
 */
package com.torronix.scan.model.event;

import com.torronix.scan.model.Reportable;

/**
 * Event data holder, as its serializer reads and writes it.
 */
public final class Type implements Reportable {

    public final long id;
    public final String className;
    public final String type;

    public Type(long id, String className, String type) {
        this.id = id;
        this.className = className;
        this.type = type;
    }

    @Override
    public String toString() {
        return "Type{" + "id=" + id + ", className=" + className + ", type=" + type + "}";
    }
}
