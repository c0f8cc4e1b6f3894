/*
 * Gradle task that publishes stored build data. It refuses to run in offline mode, then delegates
 * to the `ScanCompletionHandler` registered as an extension on this task.
 */
package com.torronix.scan.plugin.internal.publish;

import com.torronix.scan.plugin.BuildScanException;
import com.torronix.scan.plugin.internal.ScanCompletionHandler;

import org.gradle.api.DefaultTask;
import org.gradle.api.tasks.TaskAction;

public class PublishPreviousTask extends DefaultTask {

    @TaskAction
    void publish() {
        if (getProject().getGradle().getStartParameter().isOffline()) {
            throw new BuildScanException("Cannot publish previous build when running offline.");
        }

        getExtensions().getByType(ScanCompletionHandler.class).onComplete();
    }

}
