/*
 * Produces the absolute path of a TOML catalog file for one BOM coordinate, for use as a Gradle
 * value source. It first looks in the cache store under the coordinate, the generation fingerprint
 * and the sorted repository URLs. On a hit it enforces the collision policy against the cached
 * collisions JSON before returning the cached file. On a miss it asks the generation service of
 * the currently bound session to build the catalog, which needs BomCatalogSessionRegistry to have
 * been bound beforehand.
 */
package com.ralnenex.gradle.bomcatalog.plugin.cache

import com.ralnenex.gradle.bomcatalog.bom.api.BomCoordinate
import com.ralnenex.gradle.bomcatalog.plugin.CollisionPolicy
import com.ralnenex.gradle.bomcatalog.plugin.CollisionPolicyEnforcement
import com.ralnenex.gradle.bomcatalog.plugin.runtime.BomCatalogSessionRegistry
import com.ralnenex.gradle.bomcatalog.plugin.service.BomCatalogGenerationRequest
import org.gradle.api.file.DirectoryProperty
import org.gradle.api.provider.ListProperty
import org.gradle.api.provider.Property
import org.gradle.api.provider.ValueSource
import org.gradle.api.provider.ValueSourceParameters

internal abstract class BomCatalogTomlValueSource : ValueSource<String, BomCatalogTomlValueSource.Params> {

    interface Params : ValueSourceParameters {
        val cacheDirectory: DirectoryProperty
        val bomCoordinate: Property<String>
        val catalogGenerationFingerprint: Property<String>
        val repositoryUrls: ListProperty<String>
        val collisionPolicy: Property<CollisionPolicy>
        val settingsRootDir: DirectoryProperty
        val ruleSnapshotSignatures: ListProperty<String>
        val algorithmId: Property<String>
    }

    override fun obtain(): String {
        // These inputs are not used below, but are still read so that a missing value fails here.
        parameters.settingsRootDir.get()
        parameters.algorithmId.get()
        parameters.ruleSnapshotSignatures.get()
        val collisionPolicy = parameters.collisionPolicy.get()
        val cacheDirectory = parameters.cacheDirectory.get().asFile
        val coordinate = BomCoordinate.parse(parameters.bomCoordinate.get())
        val fingerprint = parameters.catalogGenerationFingerprint.get()
        // Sorting lets the same URLs given in any order reach the cache lookup and the generation
        // request as one list, for example [b, a] becomes [a, b].
        val repositoryUrls = parameters.repositoryUrls.get().sorted()
        val cacheStore = BomCatalogCacheStore(cacheDirectory)

        // The policy check also runs on a cache hit, so a catalog taken from the cache is still
        // held to the current collision policy.
        cacheStore.readIfPresent(coordinate, fingerprint, repositoryUrls)?.let { cached ->
            CollisionPolicyEnforcement.enforce(
                policy = collisionPolicy,
                collisionsJson = cached.collisionsFile.readText(),
            )
            return cached.catalogFile.absolutePath
        }

        // This is reached only on a cache miss, and it throws IllegalStateException if no session
        // is bound in the registry.
        val generationService = BomCatalogSessionRegistry.catalogGenerationService()
        val generatedCatalog = generationService.generate(
            BomCatalogGenerationRequest(
                coordinate = coordinate,
                generationFingerprint = fingerprint,
                repositoryUrls = repositoryUrls,
                cacheDirectory = cacheDirectory,
                collisionPolicy = collisionPolicy,
            )
        )
        return generatedCatalog.absolutePath
    }
}
