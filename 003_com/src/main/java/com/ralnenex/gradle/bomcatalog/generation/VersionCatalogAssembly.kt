/*
 * Converts resolved library and plugin entries into a version catalog model. Each kept entry gets
 * a simple version stored under its own alias.
 */
package com.ralnenex.gradle.bomcatalog.generation

import com.ralnenex.gradle.versioncatalog.model.LibraryDef
import com.ralnenex.gradle.versioncatalog.model.PluginDef
import com.ralnenex.gradle.versioncatalog.model.VersionCatalog
import com.ralnenex.gradle.versioncatalog.model.VersionDef
import com.ralnenex.gradle.versioncatalog.model.VersionRef

internal object VersionCatalogAssembly {
    fun assemble(
        libraries: Map<String, ResolvedCatalogEntry>,
        plugins: Map<String, ResolvedCatalogEntry>,
    ): VersionCatalog {
        // LinkedHashMap keeps the iteration order of the input maps, with library versions written
        // before plugin versions.
        val versions = LinkedHashMap<String, VersionDef>()
        val librariesOut = LinkedHashMap<String, LibraryDef>()
        val pluginsOut = LinkedHashMap<String, PluginDef>()

        // Entries without a module are skipped. Example: alias guava with version 33.0 yields
        // versions[guava] = 33.0 and a library declaration for its module.
        libraries.forEach { (alias, entry) ->
            val module = entry.module ?: return@forEach
            versions[alias] = VersionDef.Simple(entry.version)
            librariesOut[alias] = LibraryDef.Declaration(module)
        }
        // Plugins without an id are skipped. A plugin that shares an alias with a library replaces
        // that alias's version entry. The plugin then refers to its version through
        // VersionRef(alias).
        plugins.forEach { (alias, entry) ->
            val pluginId = entry.pluginId ?: return@forEach
            versions[alias] = VersionDef.Simple(entry.version)
            pluginsOut[alias] = PluginDef.Declaration(pluginId, VersionRef(alias))
        }
        return VersionCatalog(versions, librariesOut, plugins = pluginsOut)
    }
}
