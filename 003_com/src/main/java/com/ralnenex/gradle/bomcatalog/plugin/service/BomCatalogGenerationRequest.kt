/*
 * Bundles the inputs for one catalog generation: the BOM coordinate, the fingerprint that selects
 * its alias rules, the repositories, the cache location and the collision policy.
 */
package com.ralnenex.gradle.bomcatalog.plugin.service

import com.ralnenex.gradle.bomcatalog.bom.api.BomCoordinate
import com.ralnenex.gradle.bomcatalog.plugin.CollisionPolicy
import java.io.File

internal data class BomCatalogGenerationRequest(
    val coordinate: BomCoordinate,
    val generationFingerprint: String,
    val repositoryUrls: List<String>,
    val cacheDirectory: File,
    val collisionPolicy: CollisionPolicy,
)
