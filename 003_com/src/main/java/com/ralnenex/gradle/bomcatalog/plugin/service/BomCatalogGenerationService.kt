/*
 * Turns a generation request into a cached catalog file. It looks up the alias rules registered
 * under the request's fingerprint and resolves the BOM through a repository context built from the
 * current settings. It then enforces the collision policy and writes both the catalog TOML and a
 * collision report through the cache store. registerRules must be called with the same fingerprint
 * before generate.
 */
package com.ralnenex.gradle.bomcatalog.plugin.service

import com.ralnenex.gradle.bomcatalog.alias.rule.AliasRule
import com.ralnenex.gradle.bomcatalog.bom.api.BomResolver
import com.ralnenex.gradle.bomcatalog.bom.api.EffectiveBomModelBuilder
import com.ralnenex.gradle.bomcatalog.bom.gradle.GradlePomFetcher
import com.ralnenex.gradle.bomcatalog.bom.gradle.SettingsBomResolver
import com.ralnenex.gradle.bomcatalog.bom.gradle.SettingsRepositoryContext
import com.ralnenex.gradle.bomcatalog.bom.maven.MavenEffectiveBomModelBuilder
import com.ralnenex.gradle.bomcatalog.dsl.BomCatalogGenerationSpec
import com.ralnenex.gradle.bomcatalog.generation.BomCatalogGenerator
import com.ralnenex.gradle.bomcatalog.plugin.CollisionPolicy
import com.ralnenex.gradle.bomcatalog.plugin.CollisionPolicyEnforcement
import com.ralnenex.gradle.bomcatalog.plugin.cache.BomCatalogCacheStore
import com.ralnenex.gradle.bomcatalog.plugin.runtime.BomCatalogSessionRegistry
import com.ralnenex.gradle.versioncatalog.model.CollisionReport
import com.ralnenex.gradle.versioncatalog.render.CollisionReportRenderer
import java.io.File
import java.util.concurrent.ConcurrentHashMap
import org.gradle.api.initialization.Settings
import org.gradle.api.logging.Logger
import org.gradle.api.logging.Logging
import org.gradle.api.services.BuildService
import org.gradle.api.services.BuildServiceParameters

/**
 * Computes settings-time dynamic BOM catalogs once per generation request.
 */
internal abstract class BomCatalogGenerationService : BuildService<BomCatalogGenerationService.Params> {
    interface Params : BuildServiceParameters

    /**
     * Maps a fingerprint to its alias rules. Registering a second time under the same fingerprint
     * replaces the earlier rules.
     */
    private val ruleRegistry = ConcurrentHashMap<String, List<AliasRule>>()
    /**
     * Keyed by the absolute path of the settings root directory, so every request under the same
     * root reuses one context.
     */
    private val repositoryContexts = ConcurrentHashMap<String, SettingsRepositoryContext>()

    fun registerRules(generationFingerprint: String, rules: List<AliasRule>) {
        ruleRegistry[generationFingerprint] = rules
    }

    fun generate(request: BomCatalogGenerationRequest): File {
        val settings = BomCatalogSessionRegistry.settings()
        val cacheStore = BomCatalogCacheStore(request.cacheDirectory)
        // error throws an IllegalStateException when registerRules was not called with this
        // fingerprint first.
        val rules = ruleRegistry[request.generationFingerprint]
            ?: error("Missing alias rules for fingerprint '${request.generationFingerprint}'. Was fromBom invoked during this configuration?")

        // computeIfAbsent builds the context only on the first request for this root. Later
        // requests get the same instance.
        val repositoryContext = repositoryContexts.computeIfAbsent(settings.rootDir.absolutePath) {
            SettingsRepositoryContext.forGradle(settings)
        }
        val generationSpec = BomCatalogGenerationSpec(
            aliasRules = rules,
            collisionPolicy = request.collisionPolicy,
        )

        // The resolver and the model builder are both built from the same settings and context,
        // and generation runs inside withRepositories.
        val result = repositoryContext.withRepositories(settings) {
            BomCatalogGenerator(
                bomResolver(settings, repositoryContext),
                modelBuilder(settings, repositoryContext),
            ).generate(
                request.coordinate,
                generationSpec,
            )
        }

        // Enforcement runs before the cache write, so if it throws, no catalog or collision file
        // is written for this request.
        CollisionPolicyEnforcement.enforce(request.collisionPolicy, result.collisions)

        // The report is rendered even when the collision list is empty, so every write that
        // reaches this point includes a collisions report.
        val collisionsToml = CollisionReportRenderer.render(CollisionReport(result.collisions))

        val cached = cacheStore.write(
            request.coordinate,
            request.generationFingerprint,
            request.repositoryUrls,
            result.toml,
            collisionsToml,
        )
        // EXCLUDE and WARN log the collision count and the collisions file path. FAIL logs nothing
        // here.
        if (result.collisions.isNotEmpty()) {
            when (request.collisionPolicy) {
                CollisionPolicy.EXCLUDE,
                CollisionPolicy.WARN,
                -> logger.lifecycle(
                    "bom-catalog: excluded ${result.collisions.size} alias(es) due to collisions; " +
                        "see file://${cached.collisionsFile.absolutePath}",
                )

                CollisionPolicy.FAIL -> Unit
            }
        }

        // Returns the catalog file from the cache write, not the collisions file.
        return cached.catalogFile
    }

    companion object {
        const val NAME = "bomCatalogGenerationService"

        /**
         * Lives in the companion object, so one logger is shared by all service instances.
         */
        private val logger: Logger = Logging.getLogger(BomCatalogGenerationService::class.java)

        private fun bomResolver(
            settings: Settings,
            repositoryContext: SettingsRepositoryContext,
        ): BomResolver = SettingsBomResolver.of(settings, repositoryContext)

        private fun modelBuilder(
            settings: Settings,
            repositoryContext: SettingsRepositoryContext,
        ): EffectiveBomModelBuilder = MavenEffectiveBomModelBuilder.create(
            GradlePomFetcher.of(settings, repositoryContext),
        )
    }
}
