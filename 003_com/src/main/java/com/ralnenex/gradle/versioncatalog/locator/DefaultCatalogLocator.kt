package com.ralnenex.gradle.versioncatalog.locator

import java.io.File

/** Finds the build's default version catalog, the one Gradle reads as `libs`. */
object DefaultCatalogLocator {
    /** Paths searched, relative to the settings root directory, in order. */
    val candidatePaths: List<String> = listOf("gradle/libs.versions.toml")

    fun locate(settingsRootDir: File): File? =
        candidatePaths.map(settingsRootDir::resolve).firstOrNull(File::isFile)
}
