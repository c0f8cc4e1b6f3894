/*
 * Checks whether an event data type counts as captured for a pair of tool version and agent
 * version. A type counts both inside its own ranges and through a later type in its hierarchy that
 * takes over.
 */
package com.torronix.scan.server.compatibility;

import com.torronix.enterprise.version.buildagent.BuildAgentVersion;
import com.torronix.enterprise.version.buildagent.BuildToolType;
import com.torronix.enterprise.version.buildagent.BuildToolVersion;
import com.torronix.scan.buildevent.GoalInfo;
import com.torronix.scan.buildevent.TaskExecutionInfo;
import com.torronix.scan.eventmodel.BuildModes_1_0;
import com.torronix.scan.eventmodel.BuildModes_1_1;
import com.torronix.scan.eventmodel.EventData;

import java.util.Collections;
import java.util.Set;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

class EventDataVersionsTest {

    private static boolean captured(BuildToolType tool, Class<? extends EventData> type, String toolVersion, String agentVersion) {
        Set<Class<? extends EventData>> types = Collections.singleton(type);
        return EventDataVersions.isCapturedBy(types, tool, new BuildVersion(BuildToolVersion.parse(toolVersion), BuildAgentVersion.parse(agentVersion)));
    }

    @Test
    void mavenEventDataIsCapturedWithinItsRangesOrThroughALaterVersionOfItsHierarchy() {
        // GoalInfo: Maven 3.3.1 on, extension 1.0 to 1.0.8; TaskExecutionInfo, its successor: extension 1.1 on
        assertTrue(captured(BuildToolType.MAVEN, GoalInfo.class, "3.6.3", "1.0.5"));
        // Agent 1.1 is past GoalInfo's own range, but its successor TaskExecutionInfo covers it.
        assertTrue(captured(BuildToolType.MAVEN, GoalInfo.class, "3.6.3", "1.1"));
        // A successor is not counted for an agent below its start.
        assertFalse(captured(BuildToolType.MAVEN, TaskExecutionInfo.class, "3.6.3", "1.0.5"));
        // Agent 0.9 is below both the GoalInfo and the TaskExecutionInfo ranges.
        assertFalse(captured(BuildToolType.MAVEN, GoalInfo.class, "3.6.3", "0.9"));
        // Maven 3.3.0 is under GoalInfo's 3.3.1 floor.
        assertFalse(captured(BuildToolType.MAVEN, GoalInfo.class, "3.3.0", "1.0.5"));
    }

    @Test
    void gradleEventDataIsCapturedWithinItsRangesOrThroughALaterVersionOfItsHierarchy() {
        // BuildModes_1_0: Gradle 2.0 to 3.0, plugin 1.0 to 1.2; BuildModes_1_1, its successor: Gradle 3.1 and plugin 1.3 on
        assertTrue(captured(BuildToolType.GRADLE, BuildModes_1_0.class, "2.14", "1.1"));
        // Gradle 4.0 and plugin 1.5 are past BuildModes_1_0's ranges, yet BuildModes_1_1 covers
        // both.
        assertTrue(captured(BuildToolType.GRADLE, BuildModes_1_0.class, "4.0", "1.5"));
        assertFalse(captured(BuildToolType.GRADLE, BuildModes_1_1.class, "2.14", "1.1"));
        // Gradle 1.12 is below the 2.0 floor.
        assertFalse(captured(BuildToolType.GRADLE, BuildModes_1_0.class, "1.12", "1.1"));
    }
}
