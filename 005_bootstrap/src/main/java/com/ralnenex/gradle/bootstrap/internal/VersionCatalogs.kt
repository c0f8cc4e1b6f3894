package com.ralnenex.gradle.bootstrap.internal

import com.ralnenex.gradle.bomcatalog.dsl.fromBom
import com.ralnenex.gradle.bomcatalog.plugin.runtime.BomCatalogSessionRegistry
import com.ralnenex.gradle.bootstrap.figureAliasRules
import com.ralnenex.gradle.bootstrap.log
import com.ralnenex.gradle.versioncatalog.locator.DefaultCatalogLocator
import com.ralnenex.gradle.versioncatalog.reader.VersionCatalogReader
import org.gradle.api.initialization.resolve.MutableVersionCatalogContainer

private const val BOM_ALIAS_SUFFIX = "-bom"

/**
 * For each library of the default catalog (`gradle/libs.versions.toml`) whose alias ends in `-bom`,
 * adds a version catalog generated from that BOM with the Figure alias rules, named after the alias
 * without the suffix, in camel case: `spring-boot-bom` gives `springBoot`.
 */
internal fun MutableVersionCatalogContainer.configureVersionCatalogs() {
    val settings = BomCatalogSessionRegistry.settings()
    val defaultCatalog = DefaultCatalogLocator.locate(settings.rootDir) ?: return
    VersionCatalogReader.create().read(defaultCatalog).libraries.keys
        .filter { it.endsWith(BOM_ALIAS_SUFFIX) }
        .forEach { alias ->
            val name = alias.removeSuffix(BOM_ALIAS_SUFFIX).split('-', '_', '.')
                .mapIndexed { index, word -> if (index == 0) word else word.replaceFirstChar(Char::uppercase) }
                .joinToString("")
            log.info("> Generating version catalog '$name' from $alias")
            create(name) {
                fromBom(alias) {
                    rules { figureAliasRules() }
                }
            }
        }
}
