package com.ralnenex.gradle.versioncatalog.render

import com.ralnenex.gradle.versioncatalog.model.CollisionReport

/**
 * Writes a [CollisionReport] as TOML: one `[collisions]` table, each alias naming the candidates it
 * was claimed by.
 */
object CollisionReportRenderer {
    fun render(report: CollisionReport): String = buildString {
        append("[collisions]\n")
        report.collisions.forEach { collision ->
            append(VersionCatalogRenderer.quote(collision.alias)).append(" = ")
            append(collision.candidates.joinToString(", ", "[", "]") { VersionCatalogRenderer.quote(it) })
            append('\n')
        }
    }
}
