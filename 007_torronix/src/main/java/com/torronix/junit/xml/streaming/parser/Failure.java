package com.torronix.junit.xml.streaming.parser;

import com.torronix.nullability.Nullable;

/**
 * The text of one failure element of a testcase: the stack trace the report recorded.
 */
class Failure {

    @Nullable
    final String stacktrace;

    Failure(@Nullable String stacktrace) {
        this.stacktrace = stacktrace;
    }
}
