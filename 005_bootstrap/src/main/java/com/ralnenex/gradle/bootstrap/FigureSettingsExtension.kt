package com.ralnenex.gradle.bootstrap

import org.gradle.api.Action

/**
 * The configuration surface contributed to [Settings] by Figure Gradle Bootstrap, reached via the
 * `figure` extension.
 *
 * Usage, from `settings.gradle.kts`:
 *
 * ```kotlin
 * figure {
 *   conventions {
 *     // These plugins will be applied, in order given below, to **ALL** projects: root and all realized child
 *     // projects.
 *     allProjects("com.dropbox.dependency-guard")
 *
 *     // These plugins will be applied, in order given below, to **only** the root project.
 *     rootProject("com.ralnenex.gradle.helper-tasks")
 *
 *     // These plugins will be applied, in order given below, to all realized **child projects** but **not** the root project.
 *     subprojects(
 *       "com.ralnenex.gradle.environment",
 *       "com.ralnenex.gradle.config",
 *       "com.ralnenex.gradle.figure-jib",
 *     )
 *   }
 * }
 * ```
 *
 * Plugins are applied by id, so they must be available on the applying classpath (i.e. `build-logic`).
 */
public abstract class FigureSettingsExtension {
    /**
     * Internal, so build scripts reach the registry only through conventions(). Repeated
     * conventions blocks add to the same lists.
     */
    internal val conventionPlugins: ConventionPluginRegistry = ConventionPluginRegistry()

    /**
     * Declares convention plugins to apply to the targets chosen through [ConventionPluginSpec].
     */
    public fun conventions(action: Action<in ConventionPluginSpec>) {
        // The registry itself is the spec. Ids are only recorded here, and nothing is applied
        // until settings are evaluated.
        action.execute(conventionPlugins)
    }
}
