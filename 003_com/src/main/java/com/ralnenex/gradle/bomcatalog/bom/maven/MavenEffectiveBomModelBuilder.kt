/*
 * Flattens a BOM's POM chain into an ordered list of managed dependencies. build seeds the cycle
 * guard with the BOM itself and calls managed. managed merges properties across the chain,
 * interpolates each entry and keeps the first per group:artifact. It then recurses into imported
 * BOMs resolved through MavenPom.chain.
 */
package com.ralnenex.gradle.bomcatalog.bom.maven

import com.ralnenex.gradle.bomcatalog.bom.api.BomCoordinate
import com.ralnenex.gradle.bomcatalog.bom.api.EffectiveBomModel
import com.ralnenex.gradle.bomcatalog.bom.api.EffectiveBomModelBuilder
import com.ralnenex.gradle.bomcatalog.bom.api.ManagedDependency
import com.ralnenex.gradle.bomcatalog.bom.api.PomFetcher
import java.io.File

/**
 * The effective dependency management of a BOM, as Maven computes it: properties are inherited from
 * the parents (the nearer POM wins), `${…}` references are interpolated, a POM's own entries win over
 * its parents', and `import`-scoped BOMs (fetched with [fetcher]) add only the modules not yet
 * managed, in import order.
 */
internal class MavenEffectiveBomModelBuilder private constructor(
    private val fetcher: PomFetcher,
) : EffectiveBomModelBuilder {

    override fun build(coordinate: BomCoordinate, pomFiles: List<File>): EffectiveBomModel =
        EffectiveBomModel(managed(pomFiles, mutableSetOf(coordinate)).values.toList())

    private fun managed(pomFiles: List<File>, visiting: MutableSet<BomCoordinate>): Map<String, ManagedDependency> {
        val poms = pomFiles.map(MavenPom::read)
        val properties = HashMap<String, String>()
        // Farthest parent first, so nearer POMs override.
        poms.asReversed().forEach { pom ->
            properties += pom.properties
            // These keys are overwritten for each POM in the reversed walk, so afterwards they
            // hold the nearest POM's coordinate, the BOM's own.
            properties["project.groupId"] = pom.coordinate.group
            properties["project.artifactId"] = pom.coordinate.artifact
            properties["project.version"] = pom.coordinate.version
            pom.parent?.let { properties["project.parent.version"] = it.version }
        }
        // poms.first() throws on an empty list, so the chain must hold at least the BOM's own POM.
        properties["pom.version"] = poms.first().coordinate.version
        val result = LinkedHashMap<String, ManagedDependency>()
        val imports = mutableListOf<BomCoordinate>()
        poms.forEach { pom ->
            pom.managed.forEach { entry ->
                val group = interpolate(entry.group, properties)
                val artifact = interpolate(entry.artifact, properties)
                val version = interpolate(
                    entry.version ?: error("Managed dependency $group:$artifact in ${pom.coordinate} has no version."),
                    properties,
                )
                if (entry.scope == "import" && entry.type == "pom") {
                    imports += BomCoordinate(group, artifact, version)
                } else {
                    // putIfAbsent lets the earlier, nearer POM win. If the BOM lists a:b:2 and its
                    // parent a:b:1, the result keeps 2.
                    result.putIfAbsent("$group:$artifact", ManagedDependency(group, artifact, version))
                }
            }
        }
        imports.forEach { imported ->
            check(visiting.add(imported)) { "BOM import cycle at $imported." }
            // Imports are merged after all local entries and still through putIfAbsent, so they
            // never replace local entries or earlier imports.
            managed(MavenPom.chain(fetcher, imported), visiting).forEach { (key, dependency) -> result.putIfAbsent(key, dependency) }
            // Removing the coordinate keeps the guard to the current import path. Siblings may
            // import the same BOM, while A importing B importing A fails the check.
            visiting.remove(imported)
        }
        return result
    }

    private fun interpolate(text: String, properties: Map<String, String>): String {
        var current = text
        // Up to ten passes resolve nested references. For example, ${a} becomes ${b} on the first
        // pass, 1.0 on the second, and the third pass sees no change and returns.
        repeat(10) {
            val next = PROPERTY.replace(current) { match -> properties[match.groupValues[1]] ?: match.value }
            if (next == current) {
                check(!PROPERTY.containsMatchIn(next)) { "Unresolved property in '$text'." }
                return next
            }
            current = next
        }
        // Reached when ten passes still change the text, as with a = x${a}, which grows on every
        // pass.
        error("Property references in '$text' do not end.")
    }

    companion object {
        private val PROPERTY = Regex("""\$\{([^}]+)}""")

        fun create(fetcher: PomFetcher): EffectiveBomModelBuilder = MavenEffectiveBomModelBuilder(fetcher)
    }
}
