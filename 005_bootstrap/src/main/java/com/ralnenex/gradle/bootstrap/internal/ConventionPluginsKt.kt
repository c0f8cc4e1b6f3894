package com.ralnenex.gradle.bootstrap.internal

import com.ralnenex.gradle.bootstrap.FIGURE_SETTINGS_EXTENSION_NAME
import com.ralnenex.gradle.bootstrap.FigureSettingsExtension
import com.ralnenex.gradle.bootstrap.log
import org.gradle.api.initialization.Settings
import org.gradle.kotlin.dsl.create

/**
 * Applies settings convention plugins to the root and realized subprojects.
 *
 * The extension is populated during the `settings.gradle` execution; once settings are evaluated,
 * its plan is snapshotted and the listed plugins are applied before the configuration of each
 * project, via Gradle's configuration lifecycle APIs.
 */
internal fun Settings.configureConventionPlugins() {
    val figure = extensions.create<FigureSettingsExtension>(FIGURE_SETTINGS_EXTENSION_NAME)

    // Wait until the user's `settings.gradle` has declared everything before taking the plan.
    gradle.settingsEvaluated {
        // Taken after settings evaluation so every conventions block is seen. Later registry
        // changes do not reach this plan.
        val plan = figure.conventionPlugins.snapshot()
        // With nothing to apply, no beforeProject hook is registered.
        if (plan.isEmpty) return@settingsEvaluated

        log.info("> Applying Figure convention plugins: $plan")

        // Act on all projects in this build.
        gradle.lifecycle.beforeProject {
            val project = this

            val pluginManager = project.pluginManager
            // Ids apply in list order, so all-project ids come before root-only or subproject ids.
            plan.idsFor(project.path).forEach { pluginManager.apply(it) }
        }
    }
}
