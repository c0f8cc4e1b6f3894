/*
 * Lets a settings script fill a version catalog from a BOM. The notation, the DSL spec and the
 * configured repositories become parameters of a Gradle value source, whose result is the path of
 * a generated TOML file that is then imported with from. Alias rules are registered with the
 * session's generation service under their fingerprint before the value source is created. That
 * same fingerprint, plus the encoded rule snapshots, also go into the value source parameters.
 */
package com.ralnenex.gradle.bomcatalog.dsl

import com.ralnenex.gradle.bomcatalog.plugin.cache.AliasRuleRegistration
import com.ralnenex.gradle.bomcatalog.plugin.cache.AliasRuleSnapshotCodec
import com.ralnenex.gradle.bomcatalog.plugin.cache.BomCatalogTomlValueSource
import com.ralnenex.gradle.bomcatalog.plugin.notation.BomNotationResolver
import com.ralnenex.gradle.bomcatalog.plugin.runtime.BomCatalogSessionRegistry
import java.io.File
import org.gradle.api.Action
import org.gradle.api.artifacts.repositories.IvyArtifactRepository
import org.gradle.api.artifacts.repositories.MavenArtifactRepository
import org.gradle.api.initialization.dsl.VersionCatalogBuilder
import org.gradle.api.internal.GradleInternal
import org.gradle.api.model.ObjectFactory

/**
 * Adds a version catalog generated from the BOM identified by [bomNotation].
 *
 * See [BomNotationResolver.resolve] for the supported inputs.
 */
fun VersionCatalogBuilder.fromBom(bomNotation: String, configure: Action<BomCatalogSpec> = Action {}) {
    val settings = BomCatalogSessionRegistry.settings()
    val service = BomCatalogSessionRegistry.catalogGenerationService()
    val notation = BomNotationResolver.resolve(bomNotation, settings.rootDir).notation
    val objectFactory = (settings.gradle as GradleInternal)
        .services
        .get(ObjectFactory::class.java)
    // configure runs on a fresh spec before freeze, so every DSL change is applied before the
    // rules and collision policy are read below.
    val generationSpec = objectFactory.newInstance(BomCatalogSpec::class.java).apply(configure::execute).freeze()
    val ruleRegistration = AliasRuleRegistration.prepare(generationSpec.rules)
    service.registerRules(ruleRegistration.fingerprint, ruleRegistration.rules)
    val cacheDirectory = settings.layout.rootDirectory.dir(".gradle/bom-catalogs")
    // Only Maven and Ivy repositories that have a URL contribute. Sorting makes the list
    // independent of declaration order, so reordering repositories leaves the value source
    // parameters unchanged.
    val repositoryUrls =
        settings.dependencyResolutionManagement.repositories
            .mapNotNull {
                when (it) {
                    is MavenArtifactRepository -> it.url?.toString()
                    is IvyArtifactRepository -> it.url?.toString()
                    else -> null
                }
            }.sorted()
    val providerValue = settings.providers.of(BomCatalogTomlValueSource::class.java) {
        parameters {
            settingsRootDir.set(settings.layout.rootDirectory)
            ruleSnapshotSignatures.set(
                ruleRegistration.snapshots.map(AliasRuleSnapshotCodec::encode),
            )
            algorithmId.set("bom-catalog-toml-v1")
            bomCoordinate.set(notation)
            this.repositoryUrls.set(repositoryUrls)
            catalogGenerationFingerprint.set(ruleRegistration.fingerprint)
            collisionPolicy.set(generationSpec.collisionPolicy)
            this.cacheDirectory.set(cacheDirectory)
        }
    }

    // get() computes the value source result right away, while settings are being evaluated. A
    // relative path is resolved against the root directory by files.
    val tomlFile = File(providerValue.get())
    from(settings.layout.rootDirectory.files(tomlFile))
}
