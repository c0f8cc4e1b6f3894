package com.torronix.scan.plugin.internal.projectevents;

import java.util.Arrays;
import java.util.List;

/**
 * What a span of a project's configuration is: its build, its project and its kind.
 */
final class SpanFactory {

    enum SpanType {
        PROJECT_EVALUATION,
        PROJECT_BEFORE_EVALUATE_EXECUTION,
        PROJECT_AFTER_EVALUATE_EXECUTION
    }

    static List<Object> create(String buildPath, String projectPath, SpanType type) {
        return Arrays.asList(buildPath, projectPath, type);
    }

    private SpanFactory() {
    }
}
