/*
 * Gradle task that publishes the build scan through the CreatedExtension registered on the task
 * itself.
 */
package com.torronix.scan.plugin.internal.publish;

import com.torronix.scan.plugin.internal.dsl.extension.CreatedExtension;

import org.gradle.api.DefaultTask;
import org.gradle.api.specs.Specs;
import org.gradle.api.tasks.TaskAction;

public class BuildScanPublishTask extends DefaultTask {

    public BuildScanPublishTask() {
        // The spec never matches, so Gradle never treats the task as up to date and runs it every
        // time.
        getOutputs().upToDateWhen(Specs.satisfyNone());
    }

    @TaskAction
    void publish() {
        getExtensions().getByType(CreatedExtension.class).publish();
    }

}
