package com.torronix.junit.xml.streaming.parser;

import java.time.Instant;
import java.time.LocalDateTime;
import java.time.OffsetDateTime;
import java.time.ZoneOffset;
import java.time.format.DateTimeParseException;

/**
 * Reads a testsuite's timestamp attribute. Reports write it as an ISO date-time, usually without
 * an offset, in which case it is taken as UTC, e.g. "2024-05-02T10:15:30".
 */
final class TimestampParser {

    static Instant parse(String timestamp) {
        try {
            return OffsetDateTime.parse(timestamp).toInstant();
        } catch (DateTimeParseException e) {
            try {
                return LocalDateTime.parse(timestamp).toInstant(ZoneOffset.UTC);
            } catch (DateTimeParseException e2) {
                throw new ParserException("Invalid timestamp '" + timestamp + "'", e2);
            }
        }
    }

    private TimestampParser() {
    }
}
