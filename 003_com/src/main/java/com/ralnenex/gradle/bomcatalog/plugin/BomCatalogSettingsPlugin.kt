package com.ralnenex.gradle.bomcatalog.plugin

import com.ralnenex.gradle.bomcatalog.plugin.runtime.BomCatalogSessionRegistry
import com.ralnenex.gradle.bomcatalog.plugin.service.BomCatalogGenerationService
import org.gradle.api.Plugin
import org.gradle.api.initialization.Settings

/**
 * The `com.ralnenex.gradle.bomcatalog` settings plugin: registers the catalog generation service
 * and binds it, with the settings, to the session that `fromBom` reads.
 */
class BomCatalogSettingsPlugin : Plugin<Settings> {
    override fun apply(settings: Settings) {
        val service = settings.gradle.sharedServices.registerIfAbsent(
            BomCatalogGenerationService.NAME,
            BomCatalogGenerationService::class.java,
        ) {}
        BomCatalogSessionRegistry.bind(settings, service)
    }
}
