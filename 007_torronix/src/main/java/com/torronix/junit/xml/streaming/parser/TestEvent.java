/*
 * Holds an optional timestamp and description for one test event.
 */
package com.torronix.junit.xml.streaming.parser;

import com.torronix.nullability.Nullable;

import java.time.Instant;

public class TestEvent {
    @Nullable
    Instant timestamp;

    @Nullable
    String description;
}
