/*
 * Registers the JUnit XML importer only when the running Gradle version is at least
 * GradleVersions.JUNIT_XML_IMPORT. Below that version no listener is added and no reports are
 * imported.
 */
package com.torronix.scan.plugin.internal.testreporting;

import com.torronix.enterprise.version.buildagent.BuildAgentVersion;
import com.torronix.enterprise.version.gradle.GradleVersions;
import com.torronix.scan.plugin.internal.capture.exception.ExceptionDataStore;
import com.torronix.scan.plugin.internal.capture.task.TaskNodeId;
import com.torronix.scan.plugin.internal.events.EventSink;
import com.torronix.scan.plugin.internal.operations.listener.BuildOperationRegistry;
import com.torronix.scan.plugin.internal.store.ValueStore;

public class JUnitXmlImportInstaller {

    public static void install(EventSink eventSink,
                               BuildOperationRegistry operations,
                               ExceptionDataStore exceptionDataStore,
                               ValueStore<? super TaskNodeId> nodeIdStore,
                               BuildAgentVersion gradleVersion) {
        if (gradleVersion.isAtLeast(GradleVersions.JUNIT_XML_IMPORT)) {
            // Every argument, including the version, is passed on unchanged, because the importer
            // uses the version again to read task identities.
            JUnitXmlImporter.register(eventSink, operations, exceptionDataStore, nodeIdStore, gradleVersion);
        }
    }


}
