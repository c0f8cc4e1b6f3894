/*
 * Turns a BOM notation into a BomCoordinate. A trimmed string of three non-blank, colon-separated
 * parts is parsed directly. Anything else is treated as a library alias and looked up in the
 * default version catalog found under the settings root. The alias's resolved value must itself be
 * a full g:a:v coordinate.
 */
package com.ralnenex.gradle.bomcatalog.plugin.notation

import com.ralnenex.gradle.bomcatalog.bom.api.BomCoordinate
import com.ralnenex.gradle.versioncatalog.locator.DefaultCatalogLocator
import com.ralnenex.gradle.versioncatalog.reader.VersionCatalogReader
import com.ralnenex.gradle.versioncatalog.reader.requireLibrary
import java.io.File
import kotlin.text.Regex

internal object BomNotationResolver {

    /**
     * A segment that is only whitespace still matches here, for example "g: :1". The isNotBlank
     * check on the split parts is what rejects it.
     */
    private val coordinatePattern = Regex("^[^:]+:[^:]+:[^:]+$")

    fun resolve(notation: String, settingsRootDir: File): BomCoordinate {
        val trimmed = notation.trim()
        require(trimmed.isNotBlank()) { "BOM notation must not be blank." }

        if (coordinatePattern.matches(trimmed) && trimmed.split(':').all(String::isNotBlank)) {
            return BomCoordinate.parse(trimmed)
        }

        val catalogFile = DefaultCatalogLocator.locate(settingsRootDir)
        checkNotNull(catalogFile) {
            "Library alias '$trimmed' requires a default version catalog, but none was found. " +
                "Searched: ${DefaultCatalogLocator.candidatePaths.joinToString { settingsRootDir.resolve(it).path }}."
        }

        val catalog = VersionCatalogReader.create().read(catalogFile)
        val resolved = catalog.requireLibrary(trimmed)
        // An alias whose catalog entry gives only group:artifact, with no version, fails here
        // rather than inside BomCoordinate.parse.
        require(coordinatePattern.matches(resolved) && resolved.split(':').all(String::isNotBlank)) {
            "Library alias '$trimmed' resolved to '$resolved', which is not a full g:a:v coordinate."
        }

        return BomCoordinate.parse(resolved)
    }
}
