/*
 * Holds one process-wide session that pairs the Settings with a provider of the catalog generation
 * service, so code without direct access to Settings can reach both. bind replaces any earlier
 * session, and clear drops it. Both accessors throw IllegalStateException while nothing is bound.
 * The service provider is resolved again on each catalogGenerationService call.
 */
package com.ralnenex.gradle.bomcatalog.plugin.runtime

import com.ralnenex.gradle.bomcatalog.plugin.service.BomCatalogGenerationService
import org.gradle.api.initialization.Settings
import org.gradle.api.provider.Provider

internal object BomCatalogSessionRegistry {

    @Volatile
    private var current: Session? = null

    fun bind(
        settings: Settings,
        generationService: Provider<BomCatalogGenerationService>,
    ) {
        current = Session(
            settings = settings,
            catalogGenerationService = generationService,
        )
    }

    fun clear() {
        current = null
    }

    fun settings(): Settings = requireSession().settings

    fun catalogGenerationService(): BomCatalogGenerationService =
        requireSession().catalogGenerationService.get()

    private fun requireSession(): Session {
        return current ?: throw IllegalStateException(UNBOUND_MESSAGE)
    }

    private data class Session(
        val settings: Settings,
        val catalogGenerationService: Provider<BomCatalogGenerationService>,
    )

    private const val UNBOUND_MESSAGE =
        "bom-catalog is not bound to Settings. Apply com.ralnenex.gradle.bomcatalog in " +
            "settings.gradle.kts and call fromBom during settings configuration."
}
