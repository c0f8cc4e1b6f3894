package com.torronix.enterprise.gradleplugin.testacceleration.internal.task;

import java.nio.file.Path;
import java.util.Collections;

import org.gradle.api.Project;
import org.gradle.api.tasks.Input;
import org.gradle.process.CommandLineArgumentProvider;

/**
 * The Gradle distribution that TestKit tests of a plugin project run builds with: its version is
 * an input of the Test task, so results from another Gradle are not reused. It adds no JVM
 * arguments.
 */
final class GradleDistribution implements CommandLineArgumentProvider {

    private final String gradleVersion;

    private GradleDistribution(String gradleVersion) {
        this.gradleVersion = gradleVersion;
    }

    static GradleDistribution create(Path gradleHome, Project project) {
        return new GradleDistribution(project.getGradle().getGradleVersion());
    }

    @Input
    public String getGradleVersion() {
        return gradleVersion;
    }

    @Override
    public Iterable<String> asArguments() {
        return Collections.emptyList();
    }
}
