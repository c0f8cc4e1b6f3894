package com.ralnenex.gradle.bomcatalog.catalog.model

import com.ralnenex.gradle.bomcatalog.bom.api.BomCoordinate
import com.ralnenex.gradle.versioncatalog.model.LibraryDef
import com.ralnenex.gradle.versioncatalog.model.VersionCatalog
import com.ralnenex.gradle.versioncatalog.model.VersionDef
import com.ralnenex.gradle.versioncatalog.model.VersionRef

/** The alias of the BOM itself in a generated catalog, e.g. for `implementation(platform(libs.bom))`. */
internal const val BOM_SELF_ALIAS = "bom"

/** Adds the BOM itself as library [BOM_SELF_ALIAS], with its version under the same alias. */
internal fun VersionCatalog.withBomSelfEntry(coordinate: BomCoordinate): VersionCatalog =
    copy(
        versions = versions + (BOM_SELF_ALIAS to VersionDef.Simple(coordinate.version)),
        libraries = libraries + (
            BOM_SELF_ALIAS to LibraryDef.Declaration("${coordinate.group}:${coordinate.artifact}", VersionRef(BOM_SELF_ALIAS))
        ),
    )
