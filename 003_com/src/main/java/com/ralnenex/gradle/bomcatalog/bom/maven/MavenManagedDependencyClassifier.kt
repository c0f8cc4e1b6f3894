/*
 * Splits the dependencyManagement entries of an effective BOM into plain libraries and Gradle
 * plugin markers, and fails when the BOM manages nothing. A marker's group becomes its plugin id.
 */
package com.ralnenex.gradle.bomcatalog.bom.maven

import com.ralnenex.gradle.bomcatalog.bom.api.BomCoordinate
import com.ralnenex.gradle.bomcatalog.bom.api.EffectiveBomModel
import com.ralnenex.gradle.bomcatalog.bom.api.ManagedDependency
import java.io.File

/** A BOM's managed dependencies split into libraries and Gradle plugin markers. */
internal data class ClassifiedBomDependencies(
    val libraries: List<ManagedDependency>,
    val pluginMarkers: List<PluginMarker>,
)

/** A plugin marker artifact (`<id>:<id>.gradle.plugin`) standing for the plugin [pluginId]. */
internal data class PluginMarker(val pluginId: String, val version: String)

internal object MavenManagedDependencyClassifier {
    private const val MARKER_SUFFIX = ".gradle.plugin"

    fun classify(coordinate: BomCoordinate, model: EffectiveBomModel, pomFiles: List<File>): ClassifiedBomDependencies {
        // The POM files appear only in this message, so a BOM that manages nothing names the files
        // its model was read from.
        require(model.managedDependencies.isNotEmpty()) {
            "BOM $coordinate manages no dependencies (read ${pomFiles.joinToString()})."
        }
        // Example: group `org.example.foo` with artifact `org.example.foo.gradle.plugin` is a
        // marker, but `foo.gradle.plugin` in that group stays a library. partition keeps the BOM's
        // order in both lists.
        val (markers, libraries) = model.managedDependencies.partition { it.artifact == it.group + MARKER_SUFFIX }
        return ClassifiedBomDependencies(
            libraries = libraries,
            pluginMarkers = markers.map { PluginMarker(it.group, it.version) },
        )
    }
}
