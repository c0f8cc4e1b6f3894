package com.ralnenex.gradle.bomcatalog.plugin.cache

import com.ralnenex.gradle.bomcatalog.bom.api.BomCoordinate
import java.io.File
import java.nio.file.Files
import java.nio.file.StandardCopyOption
import java.security.MessageDigest

/** A cached catalog and the collision report written with it. */
internal data class CachedBomCatalog(val catalogFile: File, val collisionsFile: File)

/**
 * Generated catalogs under [cacheDirectory], one directory per BOM, rule fingerprint and repository
 * list: `<group>/<artifact>/<version>/<key>/`. A catalog counts only when both of its files are there.
 */
internal class BomCatalogCacheStore(private val cacheDirectory: File) {

    fun readIfPresent(coordinate: BomCoordinate, fingerprint: String, repositoryUrls: List<String>): CachedBomCatalog? =
        entry(coordinate, fingerprint, repositoryUrls).takeIf { it.catalogFile.isFile && it.collisionsFile.isFile }

    fun write(
        coordinate: BomCoordinate,
        fingerprint: String,
        repositoryUrls: List<String>,
        toml: String,
        collisionsToml: String,
    ): CachedBomCatalog {
        val entry = entry(coordinate, fingerprint, repositoryUrls)
        // The catalog is written last, so a partly written entry is never read.
        writeAtomically(entry.collisionsFile, collisionsToml)
        writeAtomically(entry.catalogFile, toml)
        return entry
    }

    private fun entry(coordinate: BomCoordinate, fingerprint: String, repositoryUrls: List<String>): CachedBomCatalog {
        val key = MessageDigest.getInstance("SHA-256")
            .digest((listOf(coordinate.notation, fingerprint) + repositoryUrls).joinToString("\n").toByteArray())
            .joinToString("") { "%02x".format(it) }
            .take(32)
        val directory = cacheDirectory.resolve("${coordinate.group}/${coordinate.artifact}/${coordinate.version}/$key")
        return CachedBomCatalog(directory.resolve("catalog.versions.toml"), directory.resolve("collisions.toml"))
    }

    private fun writeAtomically(target: File, text: String) {
        target.parentFile.mkdirs()
        val temporary = File.createTempFile(target.name, ".part", target.parentFile)
        temporary.writeText(text)
        Files.move(temporary.toPath(), target.toPath(), StandardCopyOption.REPLACE_EXISTING, StandardCopyOption.ATOMIC_MOVE)
    }
}
