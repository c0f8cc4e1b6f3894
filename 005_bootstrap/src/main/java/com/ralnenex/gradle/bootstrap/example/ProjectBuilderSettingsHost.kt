package com.ralnenex.gradle.bootstrap.example

import java.io.File
import java.lang.reflect.Proxy
import org.gradle.api.Project
import org.gradle.api.initialization.ProjectDescriptor
import org.gradle.api.initialization.resolve.RepositoriesMode
import org.gradle.api.internal.GradleInternal
import org.gradle.api.internal.SettingsInternal
import org.gradle.api.internal.initialization.ScriptHandlerFactory
import org.gradle.api.internal.project.ProjectInternal
import org.gradle.api.model.ObjectFactory
import org.gradle.groovy.scripts.TextResourceScriptSource
import org.gradle.initialization.GradlePropertiesController
import org.gradle.initialization.SettingsFactory
import org.gradle.internal.composite.IncludedBuildInternal
import org.gradle.internal.instantiation.InstantiatorFactory
import org.gradle.internal.management.DefaultDependencyResolutionManagement
import org.gradle.internal.resource.StringTextResource
import org.gradle.testfixtures.ProjectBuilder

/**
 * Gradle's own `Settings`, `Gradle` and `Project` objects for a build directory, made in process by
 * `ProjectBuilder` (a full Gradle build cannot be launched here), and the steps Gradle takes between
 * the settings script and project configuration. The settings come from Gradle's `SettingsFactory`,
 * attached to the `Gradle` of the `ProjectBuilder` root project.
 */
class ProjectBuilderSettingsHost private constructor(
    val rootProject: ProjectInternal,
    val settings: SettingsInternal,
) {
    val gradle: GradleInternal get() = rootProject.gradle

    /**
     * The root directories of the builds that `pluginManagement { includeBuild(…) }` would include:
     * the build ProjectBuilder makes refuses included builds, so they are named here.
     */
    val includedBuildDirs: MutableList<File> = mutableListOf()

    /**
     * What Gradle does once the settings script has run: `settingsEvaluated`, then the included
     * builds are registered, then `projectsLoaded`.
     */
    fun finishSettings() {
        gradle.buildListenerBroadcaster.settingsEvaluated(settings)
        gradle.setIncludedBuilds(includedBuildDirs.map(::includedBuild))
        gradle.buildListenerBroadcaster.projectsLoaded(gradle)
    }

    /**
     * Makes the projects the settings hold below the root, then sends each project, root first, to
     * the `beforeProject` actions as Gradle does before configuring it.
     */
    fun configureProjects(): List<Project> {
        val projects = mutableListOf<Project>(rootProject)
        fun addChildren(descriptor: ProjectDescriptor, parent: Project) {
            descriptor.children.sortedBy { it.name }.forEach { child ->
                val project = ProjectBuilder.builder().withParent(parent).withName(child.name)
                    .withProjectDir(child.projectDir).build()
                projects += project
                addChildren(child, project)
            }
        }
        addChildren(settings.rootProject, rootProject)
        projects.forEach { gradle.projectEvaluationBroadcaster.beforeEvaluate(it) }
        return projects
    }

    /**
     * Stands in for Gradle's composite-build registration, which ProjectBuilder lacks: an included
     * build that answers its name and directory.
     */
    private fun includedBuild(rootDir: File): IncludedBuildInternal =
        Proxy.newProxyInstance(javaClass.classLoader, arrayOf(IncludedBuildInternal::class.java)) { _, method, _ ->
            when (method.name) {
                "getName" -> rootDir.name
                "getProjectDir" -> rootDir
                "toString" -> "included build '${rootDir.name}'"
                else -> throw UnsupportedOperationException(method.name)
            }
        } as IncludedBuildInternal

    companion object {
        /**
         * ProjectBuilder makes its root project before any settings exist, and that fixes the
         * repositories mode, which a real build reads only after the settings script. The settings
         * get a new, unread mode property, as a real build's settings would.
         */
        private fun reopenRepositoriesMode(settings: SettingsInternal, objects: ObjectFactory) {
            val management = settings.dependencyResolutionManagement
            val field = DefaultDependencyResolutionManagement::class.java.getDeclaredField("repositoryMode").apply { isAccessible = true }
            field.set(
                management,
                objects.property(RepositoriesMode::class.java).convention(RepositoriesMode.PREFER_PROJECT)
                    .apply { finalizeValueOnRead() },
            )
        }

        fun create(rootDir: File): ProjectBuilderSettingsHost {
            val rootProject = ProjectBuilder.builder().withProjectDir(rootDir).build() as ProjectInternal
            val gradle = rootProject.gradle
            val services = gradle.services
            val properties = services.get(GradlePropertiesController::class.java)
            properties.loadGradlePropertiesFrom(rootDir, true)
            val factory = SettingsFactory(
                services.get(InstantiatorFactory::class.java).decorateLenient(services),
                services,
                services.get(ScriptHandlerFactory::class.java),
            )
            val state = factory.createSettings(
                gradle,
                rootDir,
                TextResourceScriptSource(StringTextResource("settings.gradle.kts", "")),
                properties.gradleProperties,
                gradle.startParameter,
                gradle.classLoaderScope,
            )
            gradle.attachSettings(state)
            reopenRepositoriesMode(state.settings, services.get(ObjectFactory::class.java))
            return ProjectBuilderSettingsHost(rootProject, state.settings)
        }
    }
}
