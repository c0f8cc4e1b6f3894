package com.ralnenex.gradle.versioncatalog.model

/**
 * A Gradle version catalog: the four tables of a `libs.versions.toml` file, each keyed by alias in
 * the order the entries were added.
 */
data class VersionCatalog(
    val versions: Map<String, VersionDef> = emptyMap(),
    val libraries: Map<String, LibraryDef> = emptyMap(),
    val bundles: Map<String, List<String>> = emptyMap(),
    val plugins: Map<String, PluginDef> = emptyMap(),
)

sealed interface VersionDef {
    /** A plain required version, e.g. `jackson = "2.17.2"`. */
    data class Simple(val version: String) : VersionDef
}

/** A `version.ref` pointing at an entry of the `[versions]` table. */
data class VersionRef(val ref: String)

sealed interface LibraryDef {
    /**
     * A library by its `group:name` [module]. Its version is a [version] reference, an inline
     * [inlineVersion], or neither (the version then comes from a platform).
     */
    data class Declaration(
        val module: String,
        val version: VersionRef? = null,
        val inlineVersion: String? = null,
    ) : LibraryDef
}

sealed interface PluginDef {
    data class Declaration(val id: String, val version: VersionRef) : PluginDef
}
