package com.ralnenex.gradle.bomcatalog.bom.gradle

import java.net.URI
import org.gradle.api.artifacts.repositories.MavenArtifactRepository
import org.gradle.api.initialization.Settings

/** One Maven repository of the settings, with the credentials it was given (if any). */
internal data class SettingsRepository(val name: String, val url: URI, val username: String?, val password: String?)

/**
 * The Maven repositories of `dependencyResolutionManagement` through which BOM POMs are fetched.
 * [withRepositories] takes them again from the settings, in declaration order, before running its
 * block, so repositories declared since the context was made are seen.
 */
internal class SettingsRepositoryContext private constructor() {
    @Volatile
    var repositories: List<SettingsRepository> = emptyList()
        private set

    fun <T> withRepositories(settings: Settings, block: () -> T): T {
        load(settings)
        return block()
    }

    private fun load(settings: Settings) {
        repositories = settings.dependencyResolutionManagement.repositories
            .filterIsInstance<MavenArtifactRepository>()
            .map { repository ->
                val credentials = if (repository.url.scheme == "file") null else repository.credentials
                SettingsRepository(repository.name, repository.url, credentials?.username, credentials?.password)
            }
    }

    companion object {
        fun forGradle(settings: Settings): SettingsRepositoryContext = SettingsRepositoryContext().apply { load(settings) }
    }
}
