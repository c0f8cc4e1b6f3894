package com.ralnenex.gradle.bomcatalog.bom.gradle

import com.ralnenex.gradle.bomcatalog.bom.api.BomResolver
import com.ralnenex.gradle.bomcatalog.bom.maven.MavenPom
import org.gradle.api.initialization.Settings

/** Resolves a BOM and its parent POMs through the settings repositories. */
internal object SettingsBomResolver {
    fun of(settings: Settings, repositoryContext: SettingsRepositoryContext): BomResolver {
        val fetcher = GradlePomFetcher.of(settings, repositoryContext)
        return BomResolver { coordinate -> MavenPom.chain(fetcher, coordinate) }
    }
}
