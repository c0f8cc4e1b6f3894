/*
 * Describes a started test node: whether it is a container, a test or both, its technical and
 * display names, and its parent id. The codec writes these four fields in order, and the reader
 * rebuilds the object from them in that same order. toString gives a short one-line summary for
 * logs.
 */
package com.torronix.enterprise.testdistribution.launcher.protocol.message;

import com.torronix.enterprise.testdistribution.common.protocol.Codec;

/**
 * What a started test is: its kind, names and parent (null for a root).
 */
public final class TestInfo {

    /**
     * A node can be a container and a test at once, which CONTAINER_AND_TEST covers.
     */
    public enum Type {
        CONTAINER,
        TEST,
        CONTAINER_AND_TEST
    }

    /**
     * The parentId goes last and may be null for a root node. The field order here is the wire
     * format.
     */
    public static final Codec<TestInfo> INSTANCE = Codec.of(TestInfo.class, (codecs, output, info) -> {
        codecs.writeObject(output, info.type);
        codecs.writeObject(output, info.technicalName);
        codecs.writeObject(output, info.displayName);
        codecs.writeObject(output, info.parentId);
    }, (codecs, input) -> new TestInfo((Type) codecs.readObject(input), (String) codecs.readObject(input), (String) codecs.readObject(input), (TestId) codecs.readObject(input)));

    private final Type type;
    /**
     * Kept separate from displayName, which is the name meant for people to read.
     */
    private final String technicalName;
    private final String displayName;
    private final TestId parentId;

    private TestInfo(Type type, String technicalName, String displayName, TestId parentId) {
        this.type = type;
        this.technicalName = technicalName;
        this.displayName = displayName;
        this.parentId = parentId;
    }

    public static TestInfo create(Type type, String technicalName, String displayName, TestId parentId) {
        return new TestInfo(type, technicalName, displayName, parentId);
    }

    public Type getType() {
        return type;
    }

    public String getTechnicalName() {
        return technicalName;
    }

    public String getDisplayName() {
        return displayName;
    }

    public TestId getParentId() {
        return parentId;
    }

    @Override
    public String toString() {
        // A root shows as "CONTAINER FooTest". A child adds " in " and the parent id.
        return type + " " + technicalName + (parentId == null ? "" : " in " + parentId);
    }
}
