package com.ralnenex.gradle.bomcatalog.bom.api

import java.io.File

/** Fetches the POM file of one coordinate from the build's repositories. */
fun interface PomFetcher {
    fun fetch(coordinate: BomCoordinate): File
}

/** Resolves a BOM to its POM files: the BOM's own POM first, then its parents, nearest first. */
fun interface BomResolver {
    fun resolve(coordinate: BomCoordinate): List<File>
}

/** Builds the effective dependency management of a BOM from the POM files [BomResolver] gave. */
fun interface EffectiveBomModelBuilder {
    fun build(coordinate: BomCoordinate, pomFiles: List<File>): EffectiveBomModel
}

/** One managed dependency of the effective model, its version interpolated. */
data class ManagedDependency(val group: String, val artifact: String, val version: String) {
    val module: String get() = "$group:$artifact"
}

/** The BOM's managed dependencies, imports expanded, in declaration order. */
data class EffectiveBomModel(val managedDependencies: List<ManagedDependency>)
