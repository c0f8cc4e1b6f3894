package com.ralnenex.gradle.bomcatalog.generation

import com.ralnenex.gradle.versioncatalog.model.AliasCollision

/** The rendered catalog and the alias collisions left out of it. */
internal data class CatalogBuildResult(val toml: String, val collisions: List<AliasCollision>)

/** One entry for the catalog: a library ([module]) or a plugin ([pluginId]), at [version]. */
internal data class ResolvedCatalogEntry(val module: String?, val pluginId: String?, val version: String)
