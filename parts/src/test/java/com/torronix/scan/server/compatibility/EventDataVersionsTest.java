package com.torronix.scan.server.compatibility;

import com.torronix.enterprise.version.buildagent.BuildAgentVersion;
import com.torronix.enterprise.version.buildagent.BuildToolType;
import com.torronix.enterprise.version.buildagent.BuildToolVersion;
import com.torronix.scan.buildevent.GoalInfo;
import com.torronix.scan.buildevent.TaskExecutionInfo;
import com.torronix.scan.model.Reportable;

import java.util.Collections;
import java.util.Set;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

class EventDataVersionsTest {

    private static boolean captured(Class<? extends Reportable> type, String maven, String extension) {
        Set<Class<? extends Reportable>> types = Collections.singleton(type);
        return EventDataVersions.isCapturedBy(types, BuildToolType.MAVEN, new BuildVersion(BuildToolVersion.parse(maven), BuildAgentVersion.parse(extension)));
    }

    @Test
    void mavenEventDataIsCapturedWithinItsRangesOrThroughALaterVersionOfItsHierarchy() {
        // GoalInfo: Maven 3.3.1 on, extension 1.0 to 1.0.8; TaskExecutionInfo, its successor: extension 1.1 on
        assertTrue(captured(GoalInfo.class, "3.6.3", "1.0.5"));
        assertTrue(captured(GoalInfo.class, "3.6.3", "1.1"));
        assertFalse(captured(TaskExecutionInfo.class, "3.6.3", "1.0.5"));
        assertFalse(captured(GoalInfo.class, "3.6.3", "0.9"));
        assertFalse(captured(GoalInfo.class, "3.3.0", "1.0.5"));
    }
}
