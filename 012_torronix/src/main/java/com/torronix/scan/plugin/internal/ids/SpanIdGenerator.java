package com.torronix.scan.plugin.internal.ids;

/**
 * The id spaces of the events that open and close a span of the build.
 */
public final class SpanIdGenerator {

    public static IdStore newIdStore() {
        return new IdStore();
    }

    private SpanIdGenerator() {
    }
}
