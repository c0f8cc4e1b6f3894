/*
 * Builds the metric filter that a reporter applies, from the configured exclude and include regex
 * lists.
 */
package com.torronix.ratpack.metrics;

import com.codahale.metrics.MetricFilter;
import com.google.common.collect.FluentIterable;

import java.util.List;
import java.util.regex.Pattern;

final class MetricFilters {

    private MetricFilters() {
    }

    /**
     * A metric is reported only if it matches no exclude pattern and, when includes are given, at
     * least one include. Exclusion wins: with exclude jvm\..* and include jvm\.gc.*, jvm.gc.count
     * is dropped.
     */
    static MetricFilter combine(List<String> excludePatterns, List<String> includePatterns) {
        MetricFilter excludeFilter = excludeFilter(excludePatterns);
        MetricFilter includeFilter = includeFilter(includePatterns);
        return (name, metric) -> excludeFilter.matches(name, metric) && includeFilter.matches(name, metric);
    }

    private static MetricFilter excludeFilter(List<String> excludePatterns) {
        // A null or empty list puts no limit on which metrics pass.
        if (excludePatterns == null || excludePatterns.isEmpty()) {
            return MetricFilter.ALL;
        }
        FluentIterable<Pattern> compiledPatterns =
            FluentIterable.from(excludePatterns).transform(Pattern::compile);
        // Each pattern must match the whole metric name, not just part of it.
        return (name, metric) -> !compiledPatterns.anyMatch(pattern -> pattern.matcher(name).matches());
    }

    private static MetricFilter includeFilter(List<String> includePatterns) {
        if (includePatterns == null || includePatterns.isEmpty()) {
            return MetricFilter.ALL;
        }
        FluentIterable<Pattern> compiledPatterns =
            FluentIterable.from(includePatterns).transform(Pattern::compile);
        return (name, metric) -> compiledPatterns.anyMatch(pattern -> pattern.matcher(name).matches());
    }
}
