/*
 * Tests the BOM catalog settings plugin over a Maven-layout file repository in a temporary
 * directory: POMs are written there, a catalog named demo is generated from demo-bom, and the one
 * catalog.versions.toml under .gradle/bom-catalogs is read back as text and checked.
 */
package com.ralnenex.gradle.bomcatalog

import com.ralnenex.gradle.bomcatalog.dsl.fromBom
import com.ralnenex.gradle.bomcatalog.plugin.CollisionPolicy
import com.ralnenex.gradle.bootstrap.example.ProjectBuilderSettingsHost
import java.io.File
import org.gradle.api.GradleException
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertFalse
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.assertThrows
import org.junit.jupiter.api.io.TempDir

class BomCatalogPluginTest {
    @TempDir
    lateinit var dir: File

    private fun writePom(group: String, artifact: String, body: String) {
        // Follows the Maven layout with version 1.0 fixed, e.g. com.example with demo-bom becomes
        // repository/com/example/demo-bom/1.0/demo-bom-1.0.pom.
        dir.resolve("repository/${group.replace('.', '/')}/$artifact/1.0/$artifact-1.0.pom").apply { parentFile.mkdirs() }
            .writeText("<project><groupId>$group</groupId><artifactId>$artifact</artifactId><version>1.0</version>$body</project>")
    }

    private fun managed(vararg dependencies: String) =
        dependencies.joinToString("", "<dependencyManagement><dependencies>", "</dependencies></dependencyManagement>") {
            // Only the first three parts are taken, so "com.example:extra-bom:1.0:import" gives
            // version 1.0, and its ":import" suffix adds the pom type and import scope.
            val (group, artifact, version) = it.split(':')
            val scope = if (it.endsWith(":import")) "<type>pom</type><scope>import</scope>" else ""
            "<dependency><groupId>$group</groupId><artifactId>$artifact</artifactId><version>$version</version>$scope</dependency>"
        }

    /** Settings with the plugin and the file repository, as settings.gradle.kts would make them; returns the catalog text. */
    private fun generate(policy: CollisionPolicy = CollisionPolicy.WARN): String {
        val settings = ProjectBuilderSettingsHost.create(dir).settings
        settings.pluginManager.apply("com.ralnenex.gradle.bomcatalog")
        settings.dependencyResolutionManagement.repositories.maven { url = dir.resolve("repository").toURI() }
        settings.dependencyResolutionManagement.versionCatalogs.create("demo") {
            fromBom("com.example:demo-bom:1.0") { collisionPolicy = policy }
        }
        return dir.resolve(".gradle/bom-catalogs").walk().single { it.name == "catalog.versions.toml" }.readText()
    }

    @Test
    fun `generates the catalog from the BOM, then from the cache`() {
        // demo-bom gives lib-core the property lib.version, defined only in this parent, so 2.5 in
        // the output shows the parent was read; the imported extra-bom lists lib-core at 9.9, yet
        // the BOM's own 2.5 is expected.
        writePom("com.example", "demo-parent", "<properties><lib.version>2.5</lib.version></properties>")
        writePom("com.example", "extra-bom", managed("com.extra:extra-core:3.0", "com.lib:lib-core:9.9"))
        writePom(
            "com.example", "demo-bom",
            "<parent><groupId>com.example</groupId><artifactId>demo-parent</artifactId><version>1.0</version></parent>" +
                managed("com.lib:lib-core:\${lib.version}", "com.example:extra-bom:1.0:import", "org.demo.tool:org.demo.tool.gradle.plugin:4.1"),
        )
        val first = generate()
        // The plugin marker artifact becomes a plugin entry with id org.demo.tool, and the BOM
        // itself gets a library entry whose version.ref is bom.
        listOf(
            "lib-core = \"2.5\"", "extra-core = \"3.0\"", "tool = \"4.1\"",
            "lib-core = { module = \"com.lib:lib-core\" }",
            "bom = { module = \"com.example:demo-bom\", version.ref = \"bom\" }",
            "tool = { id = \"org.demo.tool\", version.ref = \"tool\" }",
        ).forEach { assertTrue(first.contains(it), "$it in\n$first") }

        // Every repository file is deleted, so an equal second result can only come from the
        // cache.
        dir.resolve("repository").walk().filter(File::isFile).forEach(File::delete)
        assertEquals(first, generate())
    }

    @Test
    fun `collisions are left out under each policy, and FAIL fails fresh and cached catalogs`() {
        // com.a:core and com.b:core both map to the alias core, while com.c:other has no rival.
        writePom("com.example", "demo-bom", managed("com.a:core:1.0", "com.b:core:2.0", "com.c:other:1.0"))
        val failure = assertThrows<GradleException> { generate(CollisionPolicy.FAIL) }
        assertTrue(generateMessage(failure).contains("core: com.a:core, com.b:core"), generateMessage(failure))
        assertFalse(dir.resolve(".gradle/bom-catalogs").walk().any { it.name == "catalog.versions.toml" })

        for (policy in listOf(CollisionPolicy.EXCLUDE, CollisionPolicy.WARN)) {
            val catalog = generate(policy)
            assertTrue(catalog.contains("other = ") && !catalog.contains("core = "), catalog)
        }
        // After the EXCLUDE and WARN runs a single collisions.toml lists each clashing alias with
        // its coordinates.
        val report = dir.resolve(".gradle/bom-catalogs").walk().single { it.name == "collisions.toml" }.readText()
        assertEquals("[collisions]\n\"core\" = [\"com.a:core\", \"com.b:core\"]\n", report)
        // The cached catalog holds the collisions, so a stricter policy still fails.
        assertThrows<GradleException> { generate(CollisionPolicy.FAIL) }
    }

    /**
     * Joins the messages of the whole cause chain, so the collision detail is found on whichever
     * cause carries it.
     */
    private fun generateMessage(error: Throwable): String =
        generateSequence(error) { it.cause }.joinToString("\n") { it.message.orEmpty() }
}
