/*
 * Parses version catalog TOML into a Jackson tree through TomlMapper and maps its tables onto the
 * VersionCatalog model. It also turns collision reports into AliasCollision lists. The shared
 * entries helper reads every table, so a missing table becomes an empty map. Libraries may use
 * string notation, a module, or group and name, with a version reference, an inline or rich
 * version, or no version. Plugins must use version.ref. requireLibrary then finds an alias in a
 * catalog and resolves it to a coordinate.
 */
package com.ralnenex.gradle.versioncatalog.reader

import com.fasterxml.jackson.databind.JsonNode
import com.fasterxml.jackson.dataformat.toml.TomlMapper
import com.ralnenex.gradle.versioncatalog.model.AliasCollision
import com.ralnenex.gradle.versioncatalog.model.CollisionReport
import com.ralnenex.gradle.versioncatalog.model.LibraryDef
import com.ralnenex.gradle.versioncatalog.model.PluginDef
import com.ralnenex.gradle.versioncatalog.model.VersionCatalog
import com.ralnenex.gradle.versioncatalog.model.VersionDef
import com.ralnenex.gradle.versioncatalog.model.VersionRef
import java.io.File

/** Reads version catalog TOML files, and the collision reports written beside generated catalogs. */
class VersionCatalogReader private constructor(private val mapper: TomlMapper) {

    fun read(file: File): VersionCatalog {
        val root = mapper.readTree(file)
        // versionOf reduces rich versions in [versions] to one string, so each is stored as a
        // Simple version.
        return VersionCatalog(
            versions = root.entries("versions").mapValues { (_, node) -> VersionDef.Simple(versionOf(node)) },
            libraries = root.entries("libraries").mapValues { (alias, node) -> library(alias, node) },
            bundles = root.entries("bundles").mapValues { (_, node) -> node.map(JsonNode::asText) },
            plugins = root.entries("plugins").mapValues { (alias, node) -> plugin(alias, node) },
        )
    }

    /**
     * Each key of the collisions table is an alias, and its array elements become the candidates,
     * in the shape CollisionReportRenderer writes.
     */
    fun readCollisionReport(text: String): CollisionReport =
        CollisionReport(
            mapper.readTree(text).entries("collisions").map { (alias, node) ->
                AliasCollision(alias, node.map(JsonNode::asText))
            },
        )

    /**
     * Keys keep file order, since associate builds an insertion-ordered map.
     */
    private fun JsonNode.entries(table: String): Map<String, JsonNode> =
        get(table)?.fields()?.asSequence()?.associate { it.key to it.value } ?: emptyMap()

    /** A rich version (`{ strictly = …, require = …, prefer = … }`) counts by its strongest part. */
    private fun versionOf(node: JsonNode): String =
        if (node.isTextual) node.asText()
        else listOf("strictly", "require", "prefer").firstNotNullOfOrNull { node.get(it)?.asText() }
            ?: error("Unsupported version declaration: $node")

    private fun library(alias: String, node: JsonNode): LibraryDef.Declaration {
        if (node.isTextual) {
            val parts = node.asText().split(':')
            // Example: `g:a:1.0` gives module `g:a` with inline version `1.0`, `g:a` gives no
            // version, and `g:a:1:x` fails.
            require(parts.size in 2..3) { "Library '$alias' has an invalid notation '${node.asText()}'." }
            return LibraryDef.Declaration("${parts[0]}:${parts[1]}", inlineVersion = parts.getOrNull(2))
        }
        // A module key wins. Otherwise group and name are joined with `:`, and if either is
        // missing the read fails.
        val module = node.get("module")?.asText()
            ?: listOf("group", "name").map { node.get(it)?.asText() ?: error("Library '$alias' has no module.") }
                .joinToString(":")
        val version = node.get("version")
        return when {
            version == null -> LibraryDef.Declaration(module)
            // A version table with ref becomes a reference. Any other version, plain or rich, is
            // inlined through versionOf.
            version.has("ref") -> LibraryDef.Declaration(module, version = VersionRef(version.get("ref").asText()))
            else -> LibraryDef.Declaration(module, inlineVersion = versionOf(version))
        }
    }

    private fun plugin(alias: String, node: JsonNode): PluginDef.Declaration {
        // A plugin with no version or with an inline one fails here.
        val ref = node.get("version")?.get("ref")?.asText()
            ?: error("Plugin '$alias' must name its version with version.ref.")
        return PluginDef.Declaration(node.get("id")?.asText() ?: error("Plugin '$alias' has no id."), VersionRef(ref))
    }

    companion object {
        fun create(): VersionCatalogReader = VersionCatalogReader(TomlMapper())
    }
}

/**
 * Returns the `group:name:version` coordinate of the library [alias] (Gradle treats `-`, `_` and
 * `.` in aliases alike), resolving its version reference. Fails when there is no such library.
 */
fun VersionCatalog.requireLibrary(alias: String): String {
    // `_` and `.` both become `-` and case is unchanged, so `jackson_core`, `jackson.core` and
    // `jackson-core` all match one another.
    fun normalize(name: String) = name.replace('_', '-').replace('.', '-')
    val library = libraries.entries.firstOrNull { normalize(it.key) == normalize(alias) }?.value
        ?: throw IllegalArgumentException(
            "Library alias '$alias' is not declared in the version catalog. Known: ${libraries.keys.joinToString()}.",
        )
    return when (library) {
        is LibraryDef.Declaration -> {
            // An inline version wins over a reference. A reference to a missing or non-simple
            // entry throws.
            val version = library.inlineVersion
                ?: library.version?.let { ref ->
                    (versions[ref.ref] as? VersionDef.Simple)?.version
                        ?: throw IllegalArgumentException("Library alias '$alias' refers to unknown version '${ref.ref}'.")
                }
            // With no version at all, only `group:name` comes back, as for a library whose version
            // a platform supplies.
            if (version == null) library.module else "${library.module}:$version"
        }
    }
}
