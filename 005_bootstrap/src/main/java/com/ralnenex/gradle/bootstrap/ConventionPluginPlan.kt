package com.ralnenex.gradle.bootstrap

/**
 * The resolved outcome of a build's [ConventionPluginRegistry.snapshot], split by where the ids
 * are applied:
 *
 * - The root project receives [rootProjectIds].
 * - Every other project receives [subprojectIds].
 */
public data class ConventionPluginPlan(
    val rootProjectIds: List<String>,
    val subprojectIds: List<String>,
) {
    /**
     * Whether there's anything at all to apply.
     */
    public val isEmpty: Boolean get() = rootProjectIds.isEmpty() && subprojectIds.isEmpty()

    /**
     * The plugin ids to apply for the project at [projectPath] (a path like `":"` for the root or
     * `":app"` for a subproject): [rootProjectIds] for the root project, [subprojectIds] otherwise.
     */
    public fun idsFor(projectPath: String): List<String> =
        if (projectPath == ROOT_PROJECT_PATH) rootProjectIds else subprojectIds

    /**
     * Gradle names the root project ":" and every other project by colon-joined names, so an exact
     * match on ":" is the only root test idsFor needs.
     */
    public companion object {
        /**
         * The path of the root project.
         */
        public const val ROOT_PROJECT_PATH: String = ":"
    }
}
