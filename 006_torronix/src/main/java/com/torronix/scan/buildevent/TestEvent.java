/*
 * Immutable record of one test event, holding two long ids and two strings; the constructor does
 * not check the strings, so they may be null, and toString prints null for them.
 */
package com.torronix.scan.buildevent;

import com.torronix.scan.model.Reportable;

/**
 * Event data holder, as its serializer reads and writes it.
 */
public final class TestEvent implements Reportable {

    public final long goalId;
    public final long id;
    public final String name;
    public final String className;

    public TestEvent(long goalId, long id, String name, String className) {
        this.goalId = goalId;
        this.id = id;
        this.name = name;
        this.className = className;
    }

    @Override
    public String toString() {
        return "TestEvent{" + "goalId=" + goalId + ", id=" + id + ", name=" + name + ", className=" + className + "}";
    }
}
