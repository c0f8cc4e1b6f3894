/*
 * Builds catalog TOML table by table in the fixed order versions, libraries, bundles, plugins.
 * Entries within a table keep map order, and every string value goes through quote.
 */
package com.ralnenex.gradle.versioncatalog.render

import com.ralnenex.gradle.versioncatalog.model.LibraryDef
import com.ralnenex.gradle.versioncatalog.model.PluginDef
import com.ralnenex.gradle.versioncatalog.model.VersionCatalog
import com.ralnenex.gradle.versioncatalog.model.VersionDef

/** Writes a [VersionCatalog] as the TOML of a Gradle version catalog file. Empty tables are left out. */
class VersionCatalogRenderer private constructor() {

    fun render(catalog: VersionCatalog): String = buildString {
        table("versions", catalog.versions) { def ->
            when (def) {
                is VersionDef.Simple -> quote(def.version)
            }
        }
        table("libraries", catalog.libraries) { def ->
            when (def) {
                is LibraryDef.Declaration -> buildList {
                    add("module = ${quote(def.module)}")
                    // A library with both a reference and an inline version gets both keys. With
                    // neither, it gets only module, e.g. `a = { module = "g:a" }`.
                    def.version?.let { add("version.ref = ${quote(it.ref)}") }
                    def.inlineVersion?.let { add("version = ${quote(it)}") }
                }.joinToString(", ", "{ ", " }")
            }
        }
        table("bundles", catalog.bundles) { aliases -> aliases.joinToString(", ", "[", "]") { quote(it) } }
        table("plugins", catalog.plugins) { def ->
            when (def) {
                is PluginDef.Declaration -> "{ id = ${quote(def.id)}, version.ref = ${quote(def.version.ref)} }"
            }
        }
    }

    private fun <T> StringBuilder.table(name: String, entries: Map<String, T>, value: (T) -> String) {
        if (entries.isEmpty()) return
        // A blank line separates tables, with none before the first table written.
        if (isNotEmpty()) append('\n')
        append('[').append(name).append("]\n")
        // Aliases are written unquoted, so they must already be valid bare TOML keys.
        entries.forEach { (alias, def) -> append(alias).append(" = ").append(value(def)).append('\n') }
    }

    companion object {
        fun create(): VersionCatalogRenderer = VersionCatalogRenderer()

        /**
         * Backslashes are escaped before quotes so that the added backslashes are not doubled.
         * Example: `a"b` becomes `"a\"b"`.
         */
        internal fun quote(text: String): String =
            '"' + text.replace("\\", "\\\\").replace("\"", "\\\"") + '"'
    }
}
