package com.ralnenex.gradle.bomcatalog.generation

import com.ralnenex.gradle.bomcatalog.alias.rule.AliasRuleContext
import com.ralnenex.gradle.bomcatalog.bom.maven.ClassifiedBomDependencies
import com.ralnenex.gradle.bomcatalog.dsl.BomCatalogGenerationSpec
import com.ralnenex.gradle.versioncatalog.model.AliasCollision
import com.ralnenex.gradle.versioncatalog.model.VersionCatalog

/** A catalog built from a BOM, and the collisions whose entries it leaves out. */
internal data class BuiltBomCatalog(val catalog: VersionCatalog, val collisions: List<AliasCollision>)

/**
 * Names each library and plugin marker of a BOM by the first alias rule whose group pattern matches
 * (or by its base alias when none does), sorted by alias. Aliases claimed by more than one module
 * (or plugin id) are collisions: all their entries are left out.
 */
internal class EffectiveBomCatalogBuilder {

    fun from(dependencies: ClassifiedBomDependencies, spec: BomCatalogGenerationSpec): BuiltBomCatalog {
        val libraries = dependencies.libraries.map { dependency ->
            val context = AliasRuleContext(normalize(dependency.artifact), dependency.group, dependency.version, false, null)
            alias(context, spec) to ResolvedCatalogEntry(dependency.module, null, dependency.version)
        }
        val plugins = dependencies.pluginMarkers.map { marker ->
            val context = AliasRuleContext(normalize(marker.pluginId.substringAfterLast('.')), marker.pluginId, marker.version, true, marker.pluginId)
            alias(context, spec) to ResolvedCatalogEntry(null, marker.pluginId, marker.version)
        }
        val collisions = mutableListOf<AliasCollision>()
        val catalog = VersionCatalogAssembly.assemble(
            withoutCollisions(libraries, collisions) { it.module!! },
            withoutCollisions(plugins, collisions) { it.pluginId!! },
        )
        return BuiltBomCatalog(catalog, collisions)
    }

    private fun alias(context: AliasRuleContext, spec: BomCatalogGenerationSpec): String =
        spec.aliasRules.firstOrNull { it.matches(context.group) }?.apply(context) ?: context.baseAlias

    private fun withoutCollisions(
        entries: List<Pair<String, ResolvedCatalogEntry>>,
        collisions: MutableList<AliasCollision>,
        identity: (ResolvedCatalogEntry) -> String,
    ): Map<String, ResolvedCatalogEntry> {
        val kept = LinkedHashMap<String, ResolvedCatalogEntry>()
        entries.groupBy({ it.first }, { it.second }).toSortedMap().forEach { (alias, claims) ->
            val identities = claims.map(identity).distinct()
            if (identities.size == 1) kept[alias] = claims.first() else collisions += AliasCollision(alias, identities)
        }
        return kept
    }

    /** Gradle alias style: lower case, with `-` for `.` and `_`. */
    private fun normalize(name: String): String = name.lowercase().replace('.', '-').replace('_', '-')
}
