package com.ralnenex.gradle.bootstrap

/**
 * The destination targets for a convention plugin.
 *
 * The primary distinction here is between the root project and every other realized subproject.
 */
public interface ConventionPluginSpec {
    /**
     * Applies convention plugins to **all** projects.
     */
    public fun allProjects(vararg pluginIds: String)

    /**
     * Applies convention plugins to **realized subprojects**, specifically exclusive of the
     * implicit root project.
     */
    public fun subprojects(vararg pluginIds: String)

    /**
     * Applies convention plugins to the **root project** only.
     */
    public fun rootProject(vararg pluginIds: String)
}
