package com.ralnenex.gradle.bootstrap.internal

import com.ralnenex.gradle.bootstrap.log
import org.gradle.api.initialization.Settings

/**
 * Enables type-safe project accessors and includes the subprojects of the root project.
 *
 * [Discovery][ProjectPathSource] runs once settings are evaluated: it includes each colon-separated
 * subproject path found walking the root project from [settingsDir].
 */
@Suppress("UnstableApiUsage")
internal fun Settings.configureProjects() {
    enableFeaturePreview("TYPESAFE_PROJECT_ACCESSORS")

    // Discovery waits for settings evaluation, so it runs after the settings script's own include
    // calls.
    gradle.settingsEvaluated {
        projectPaths().forEach { projectPath ->
            log.info("> Including project: $projectPath")
            include(projectPath)
        }
    }
}

/**
 * Read at once with get(). As a ValueSource, the discovered list is recorded by Gradle as a
 * configuration input.
 */
internal fun Settings.projectPaths(): List<String> = providers.of(ProjectPathSource::class.java) {
    parameters.rootDir.set(settingsDir.absolutePath)
}.get()
