/*
 * Turns a BOM coordinate into a rendered version catalog in one pass. It resolves the BOM's POM
 * files, builds the effective model, classifies the managed dependencies, and builds catalog
 * entries under the generation spec. It then adds an entry for the BOM itself before rendering.
 */
package com.ralnenex.gradle.bomcatalog.generation

import com.ralnenex.gradle.bomcatalog.bom.api.BomCoordinate
import com.ralnenex.gradle.bomcatalog.bom.api.BomResolver
import com.ralnenex.gradle.bomcatalog.bom.api.EffectiveBomModelBuilder
import com.ralnenex.gradle.bomcatalog.bom.maven.MavenManagedDependencyClassifier
import com.ralnenex.gradle.bomcatalog.catalog.model.withBomSelfEntry
import com.ralnenex.gradle.bomcatalog.dsl.BomCatalogGenerationSpec
import com.ralnenex.gradle.versioncatalog.render.VersionCatalogRenderer

internal class BomCatalogGenerator(
    private val bomResolver: BomResolver,
    private val modelBuilder: EffectiveBomModelBuilder,
    private val catalogBuilder: EffectiveBomCatalogBuilder = EffectiveBomCatalogBuilder(),
    private val renderer: VersionCatalogRenderer = VersionCatalogRenderer.create(),
) {
    fun generate(coordinate: BomCoordinate, generationSpec: BomCatalogGenerationSpec): CatalogBuildResult {
        val pomFiles = bomResolver.resolve(coordinate)
        val model = modelBuilder.build(coordinate, pomFiles)
        // The classifier receives the raw POM files as well as the effective model built from
        // them.
        val dependencySet = MavenManagedDependencyClassifier.classify(coordinate, model, pomFiles)
        val built = catalogBuilder.from(dependencySet, generationSpec)
        val catalog = built.catalog.withBomSelfEntry(coordinate)
        // Collisions reported by the catalog builder are returned next to the rendered catalog
        // instead of being dropped.
        return CatalogBuildResult(renderer.render(catalog), built.collisions)
    }
}
