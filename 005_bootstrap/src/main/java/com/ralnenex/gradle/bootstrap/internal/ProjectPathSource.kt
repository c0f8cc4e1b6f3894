package com.ralnenex.gradle.bootstrap.internal

import java.io.File
import org.gradle.api.provider.Property
import org.gradle.api.provider.ValueSource
import org.gradle.api.provider.ValueSourceParameters

/**
 * Discovers every implicit subproject reachable from a build's root directory, returning each as a
 * colon-separated Gradle path (e.g. `:app`, `:feature:player`).
 *
 * Discovery is implemented as a [ValueSource].
 *
 * ## Detection heuristics
 *
 * A directory is treated as a subproject when **all** of the following hold:
 *
 * - It is a directory.
 * - Its name is not `build-logic` and is not `buildSrc`.
 * - It contains a `build.gradle.kts` file. This does not imply that the project+subprojects produce a successful build.
 *
 * A qualifying directory is included and descended into; directories that do not qualify are not
 * descended into, so projects nested below them are not discovered. Siblings are visited in name order.
 */
@Suppress("UnstableApiUsage")
public abstract class ProjectPathSource : ValueSource<List<String>, ProjectPathSource.Params> {

    public interface Params : ValueSourceParameters {
        /**
         * Absolute path of the directory to walk. The root itself is never added as a project.
         */
        public val rootDir: Property<String>
    }

    /**
     * An empty starting path makes top-level children ":app" and nested ones ":app:lib".
     */
    override fun obtain(): List<String> = buildList { collectProjects(this, File(parameters.rootDir.get()), "") }

    /**
     * Recursively walks [dir]'s child directories, adding each qualifying Gradle project to [result],
     * until no more children are discovered.
     */
    private fun collectProjects(result: MutableList<String>, dir: File, path: String) {
        // listFiles() returns null for an unreadable directory or a non-directory. orEmpty turns
        // that into no children instead of a failure.
        dir.listFiles().orEmpty()
            .filter { it.isDirectory }
            .filter { it.name != BUILD_LOGIC && it.name != "buildSrc" }
            .filter { it.resolve("build.gradle.kts").exists() }
            .sortedBy { it.name }
            .forEach { projectDir ->
                val modulePath = "$path:${projectDir.name}"
                // The parent is added before it is descended into, giving pre-order, e.g. :app,
                // :app:core, :lib.
                result += modulePath
                collectProjects(result, projectDir, modulePath)
            }
    }
}
