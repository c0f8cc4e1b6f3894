/*
 * Checks the alias rules that figureAliasRules adds by running them through the catalog builder:
 * each library coordinate and plugin marker id must come out under the alias paired with it in the
 * maps.
 */
package com.ralnenex.gradle.bootstrap

import com.ralnenex.gradle.bomcatalog.bom.api.ManagedDependency
import com.ralnenex.gradle.bomcatalog.bom.maven.ClassifiedBomDependencies
import com.ralnenex.gradle.bomcatalog.bom.maven.PluginMarker
import com.ralnenex.gradle.bomcatalog.dsl.AliasRuleSpec
import com.ralnenex.gradle.bomcatalog.dsl.BomCatalogGenerationSpec
import com.ralnenex.gradle.bomcatalog.generation.EffectiveBomCatalogBuilder
import com.ralnenex.gradle.bomcatalog.plugin.CollisionPolicy
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Test

class FigureAliasRulesTest {
    @Test
    fun `the first matching rule names each library and plugin marker`() {
        // The pairs show how the rules split look-alikes: the two ehcache groups get ehcache3 and
        // ehcache2, ktor 2.3.12 gets a ktor2 prefix while 3.0.1 keeps the plain name, and
        // Some_Lib.Core is lower-cased with underscore and dot turned into hyphens.
        val libraries = mapOf(
            "com.fasterxml.jackson.core:jackson-databind:2.17.2" to "jackson-databind",
            "ch.qos.logback:logback-classic:1.5.6" to "logback-classic",
            "com.ralnenex.document:core:1.0" to "figure-fido-core",
            "com.ralnenex.retry:retry-core:1.0" to "figure-retry-core",
            "com.ralnenex.billing:figure-api:1.0" to "figure-api",
            "org.ehcache:ehcache:3.10.8" to "ehcache3",
            "net.sf.ehcache:ehcache:2.10.9.2" to "ehcache2",
            "io.ktor:ktor-server-core:2.3.12" to "ktor2-server-core",
            "io.ktor:ktor-client-core:3.0.1" to "ktor-client-core",
            "junit:junit:4.13.2" to "junit-legacy",
            "io.reactivex.rxjava2:rxjava:2.2.21" to "rxjava2-rxjava",
            "org.example:Some_Lib.Core:1.0" to "some-lib-core",
        )
        val markers = mapOf(
            "org.springframework.boot" to "spring-boot",
            "org.jetbrains.kotlin.plugin.spring" to "kotlin-spring",
            "org.jetbrains.kotlin.plugin.jpa" to "kotlin-jpa",
            "io.kotest.multiplatform" to "kotest",
        )
        val rules = AliasRuleSpec().apply { figureAliasRules() }.rules
        // FAIL makes the builder throw when two inputs share an alias, so passing also proves all
        // the aliases are distinct.
        val catalog = EffectiveBomCatalogBuilder().from(
            ClassifiedBomDependencies(
                libraries.keys.map { it.split(':').let { (g, a, v) -> ManagedDependency(g, a, v) } },
                markers.keys.map { PluginMarker(it, "1.0") },
            ),
            BomCatalogGenerationSpec(rules, CollisionPolicy.FAIL),
        ).catalog
        // Comparing with the sorted expected aliases requires the catalog's keys to come out in
        // sorted order.
        assertEquals(libraries.values.sorted(), catalog.libraries.keys.toList())
        assertEquals(markers.values.sorted(), catalog.plugins.keys.toList())
    }
}
