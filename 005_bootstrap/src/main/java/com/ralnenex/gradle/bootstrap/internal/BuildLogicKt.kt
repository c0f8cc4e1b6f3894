package com.ralnenex.gradle.bootstrap.internal

import com.ralnenex.gradle.bootstrap.log
import java.io.File
import org.gradle.api.GradleException
import org.gradle.api.initialization.Settings

public const val BUILD_LOGIC: String = "build-logic"

public const val AUTO_INCLUDE_BUILD_LOGIC_PROPERTY: String = "figure.buildLogic.autoInclude"

private const val FGP_DOCS_URL =
    "https://docs.example/gradle-plugins/bootstrap#settings-convention-plugins"

/**
 * Handles a `build-logic` Gradle build in the root directory.
 *
 * When [AUTO_INCLUDE_BUILD_LOGIC_PROPERTY] is `true`, `build-logic` is included through
 * [Settings.pluginManagement] and a deprecation warning is logged. Otherwise the build fails once
 * projects are loaded if `build-logic` has not been registered as an included build, e.g.:
 *
 * ```
 * pluginManagement {
 *    includeBuild("build-logic")
 * }
 * ```
 */
internal fun Settings.configureBuildLogic() {
    val buildLogicDir = rootDir.resolve(BUILD_LOGIC)
    // Without its own settings file the directory is not a build, so nothing is included and no
    // check is registered.
    if (!buildLogicDir.isGradleBuild) return

    // A missing property gives null, and null.toBoolean() is false. Auto-include happens only for
    // an explicit "true" in any letter case.
    val autoIncludeRequested = providers.gradleProperty(AUTO_INCLUDE_BUILD_LOGIC_PROPERTY)
        .getOrNull()
        .toBoolean()

    if (autoIncludeRequested) {
        // This runs during plugin application, after the settings plugins block has resolved, so
        // build-logic plugins cannot be resolved from that block.
        pluginManagement {
            includeBuild(BUILD_LOGIC)
        }
        log.warn(autoIncludeDeprecationMessage())
        return
    }

    // Once projects are loaded, require that `build-logic` was registered as an included build.
    gradle.projectsLoaded {
        // Matched by directory rather than by name, because an included build's name can differ
        // from its directory name.
        val registered = includedBuilds.any { it.projectDir.isSameFileAs(buildLogicDir) }
        if (!registered) {
            throw GradleException(missingIncludeBuildMessage(buildLogicDir))
        }
    }
}

/**
 * A `build-logic` directory only counts as a build when it carries its own settings file, either
 * `settings.gradle.kts` or the Groovy [Settings.DEFAULT_SETTINGS_FILE].
 */
private val File.isGradleBuild: Boolean
    get() = isDirectory &&
            (resolve("settings.gradle.kts").isFile || resolve(Settings.DEFAULT_SETTINGS_FILE).isFile)

/**
 * Compares two directories by canonical path when possible, falling back to absolute path.
 */
private fun File.isSameFileAs(other: File): Boolean =
    runCatching { canonicalFile == other.canonicalFile }.getOrDefault(absoluteFile == other.absoluteFile)

/**
 * Used as the failure text. trimIndent strips the common leading indentation, so the code examples
 * keep their relative nesting.
 */
private fun missingIncludeBuildMessage(buildLogicDir: File): String =
    """
    Figure Gradle Plugins 7.0 no longer includes `build-logic` implicitly.

    $buildLogicDir is a Gradle build but is not registered with this one, so its convention plugins
    cannot be resolved. Register it yourself, above the `plugins { }` block in settings.gradle.kts:

        pluginManagement {
            includeBuild("$BUILD_LOGIC")
        }

        plugins {
            id("com.ralnenex.gradle") version "<version>"
        }

    Registering it there instead of during `com.ralnenex.gradle` application makes `build-logic`
    plugins resolvable from the settings `plugins { }` block. That is what allows a settings
    convention plugin to apply per-project conventions from `gradle.lifecycle.beforeProject`, which
    Isolated Projects requires. See $FGP_DOCS_URL.

    To keep the FGP 6.x behaviour for now, set `$AUTO_INCLUDE_BUILD_LOGIC_PROPERTY=true` in
    gradle.properties. That opt-out is deprecated and will be removed in FGP 8.0.
    """.trimIndent()

/**
 * Kept as one line because it is logged as a warning on every build that sets the opt-out.
 */
private fun autoIncludeDeprecationMessage(): String =
    "FGP: `$AUTO_INCLUDE_BUILD_LOGIC_PROPERTY=true` includes `$BUILD_LOGIC` during plugin application, " +
        "which is too late for its plugins to be resolvable from the settings `plugins { }` block. " +
        "Move the registration into `pluginManagement { includeBuild(\"$BUILD_LOGIC\") }` and remove " +
        "the property; the opt-out is removed in FGP 8.0. See $FGP_DOCS_URL"
