package com.ralnenex.gradle.bootstrap

import com.ralnenex.gradle.bomcatalog.plugin.BomCatalogSettingsPlugin
import com.ralnenex.gradle.bootstrap.internal.configureBuildLogic
import com.ralnenex.gradle.bootstrap.internal.configureConventionPlugins
import com.ralnenex.gradle.bootstrap.internal.configureProjects
import com.ralnenex.gradle.bootstrap.internal.configureRepositoriesAndVersionCatalogs
import org.gradle.api.Plugin
import org.gradle.api.initialization.Settings
import org.gradle.api.logging.Logger
import org.gradle.api.logging.Logging

/** The logger of Figure Gradle Bootstrap. */
internal val log: Logger = Logging.getLogger("com.ralnenex.gradle.bootstrap")

/**
 * The `com.ralnenex.gradle` settings plugin (Figure Gradle Bootstrap): the `build-logic` check,
 * subproject discovery, the `figure { conventions { … } }` extension, and the plugin and dependency
 * repositories with the version catalogs generated from BOMs (through `com.ralnenex.gradle.bomcatalog`,
 * applied first).
 */
public class FigureBootstrapPlugin : Plugin<Settings> {
    override fun apply(settings: Settings) {
        settings.pluginManager.apply(BomCatalogSettingsPlugin::class.java)
        settings.configureBuildLogic()
        settings.configureProjects()
        settings.configureConventionPlugins()
        settings.configureRepositoriesAndVersionCatalogs()
    }
}
