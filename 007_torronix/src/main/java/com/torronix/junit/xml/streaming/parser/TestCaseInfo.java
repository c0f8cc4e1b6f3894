/*
 * Holds what is gathered for one test case: its names, a skipped flag, a duration and a list of
 * Failure outputs. Only the two names are contributed to a spec.
 */
package com.torronix.junit.xml.streaming.parser;

import com.torronix.enterprise.util.time.Durations;
import com.torronix.nullability.Nullable;
import com.torronix.scan.plugin.internal.spec.SpecBuilder;
import com.torronix.scan.plugin.internal.spec.SpecContributor;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

public class TestCaseInfo implements SpecContributor {

    @Nullable
    String testName;
    @Nullable
    String className;
    boolean skipped;
    @Nullable
    Duration duration;

    List<Failure> outputs = new ArrayList<>();

    public void setTestName(String testName) {
        this.testName = testName;
    }

    public void setClassName(String className) {
        this.className = className;
    }

    public void setDuration(Duration duration) {
        this.duration = Durations.normalize(duration);
    }

    /**
     * Skipped, duration and outputs are left out, so cases that differ only in those add the same
     * two values.
     */
    @Override
    public void writeSpec(SpecBuilder spec) {
        spec.add(testName);
        spec.add(className);
    }
}
