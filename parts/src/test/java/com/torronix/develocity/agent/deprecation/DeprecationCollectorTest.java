/*
 * Checks that the collector reports each deprecation once: the header opens only the first report,
 * later reports list only what was collected since, and a repeated deprecation gives one line.
 */
package com.torronix.develocity.agent.deprecation;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

class DeprecationCollectorTest {

    @Test
    void eachDeprecationIsReportedOnceAndTheHeaderOnlyInTheFirstReport() {
        DeprecationCollector collector = new DeprecationCollector(BuildAgentInfo.GRADLE_PLUGIN);
        collector.collect(DeprecationCategory.API, "gradleEnterprise.server", "develocity.server");
        collector.collect("- removed");
        // The same API replacement a second time adds no line, so the first report holds the
        // header and two lines.
        collector.collect(DeprecationCategory.API, "gradleEnterprise.server", "develocity.server");
        List<String> first = new ArrayList<>();
        List<String> second = new ArrayList<>();

        collector.report(first::add);
        // Nothing new was collected, so this report adds nothing; the later one carries only the
        // access key line, without the header.
        collector.report(second::add);
        collector.collect(DeprecationCategory.API, "gradleEnterprise.accessKey", "develocity.accessKey");
        collector.report(second::add);

        assertEquals(3, first.size(), first.toString());
        assertTrue(first.get(0).startsWith("WARNING: The following functionality has been deprecated"), first.get(0));
        assertEquals(Arrays.asList("- The deprecated \"gradleEnterprise.server\" API has been replaced by \"develocity.server\"", "- removed"), first.subList(1, 3));
        assertEquals(Arrays.asList("- The deprecated \"gradleEnterprise.accessKey\" API has been replaced by \"develocity.accessKey\""), second);
    }
}
