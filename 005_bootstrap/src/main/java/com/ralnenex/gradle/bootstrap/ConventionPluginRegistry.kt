package com.ralnenex.gradle.bootstrap

/**
 * The record of which plugin ids to apply, and to which projects.
 *
 * The [allProjects], [subprojects] and [rootProject] helpers collect ids, which [snapshot]
 * resolves into a [ConventionPluginPlan]. See [ConventionPluginSpec] for the meaning of each target.
 */
public class ConventionPluginRegistry: ConventionPluginSpec {
    /**
     * Each list keeps call order and duplicates. snapshot puts everyProject first, so an
     * allProjects id is applied before any root-only or subproject id.
     */
    private val everyProject = mutableListOf<String>()
    private val nonRootProjects = mutableListOf<String>()
    private val rootOnly = mutableListOf<String>()

    /**
     * snapshot builds new lists with +, so calls made after a snapshot do not change a plan
     * already taken.
     */
    override fun allProjects(vararg pluginIds: String) {
        everyProject += pluginIds
    }

    override fun subprojects(vararg pluginIds: String) {
        nonRootProjects += pluginIds
    }

    override fun rootProject(vararg pluginIds: String) {
        rootOnly += pluginIds
    }

    /**
     * Returns a [ConventionPluginPlan] capturing the plugin ids to apply and the projects
     * to apply them to.
     */
    public fun snapshot(): ConventionPluginPlan = ConventionPluginPlan(
        rootProjectIds = everyProject + rootOnly,
        subprojectIds = everyProject + nonRootProjects,
    )
}
