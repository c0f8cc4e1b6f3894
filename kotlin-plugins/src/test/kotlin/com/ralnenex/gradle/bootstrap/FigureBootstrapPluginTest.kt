/*
 * Tests the settings bootstrap plugin on a ProjectBuilder settings host: convention plugins for
 * root and subprojects, which directories become projects, the demand that a build-logic build be
 * included, and the repositories, repository mode and BOM catalogs it declares.
 */
package com.ralnenex.gradle.bootstrap

import com.ralnenex.gradle.artifactregistry.ARTIFACT_REGISTRY_BASE_URL_PROPERTY
import com.ralnenex.gradle.artifactregistry.SKIP_ARTIFACT_REGISTRY_AUTH_CHECK_PROPERTY
import com.ralnenex.gradle.bootstrap.example.ProjectBuilderSettingsHost
import java.io.File
import org.gradle.api.initialization.resolve.RepositoriesMode
import org.junit.jupiter.api.AfterEach
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.BeforeEach
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.assertDoesNotThrow
import org.junit.jupiter.api.assertThrows
import org.junit.jupiter.api.io.TempDir

class FigureBootstrapPluginTest {
    @TempDir
    lateinit var dir: File

    @BeforeEach
    fun loopbackRegistry() {
        // Each test starts with a loopback registry URL; the repository test replaces it with a
        // local directory.
        System.setProperty(ARTIFACT_REGISTRY_BASE_URL_PROPERTY, "http://127.0.0.1:9/maven")
    }

    @AfterEach
    fun clearProperties() {
        // Both are system properties, so they are cleared to keep one test's values from the next.
        System.clearProperty(ARTIFACT_REGISTRY_BASE_URL_PROPERTY)
        System.clearProperty(SKIP_ARTIFACT_REGISTRY_AUTH_CHECK_PROPERTY)
    }

    private fun write(path: String, text: String = "") = dir.resolve(path).apply { parentFile.mkdirs() }.writeText(text)

    /**
     * Each call makes a fresh settings host over the same directory, so one test can apply the
     * plugin twice.
     */
    private fun applyBootstrap(): ProjectBuilderSettingsHost =
        ProjectBuilderSettingsHost.create(dir).apply { settings.pluginManager.apply("com.ralnenex.gradle") }

    @Test
    fun `applies convention plugins to the root and to subprojects`() {
        write("app/build.gradle.kts")
        val host = applyBootstrap()
        // base goes to both projects, distribution to the root only and java-library to app only,
        // as the boolean lists check in the order base, distribution, java-library.
        host.settings.extensions.getByType(FigureSettingsExtension::class.java).conventions {
            allProjects("base")
            rootProject("distribution")
            subprojects("java-library")
        }
        host.finishSettings()
        val (root, app) = host.configureProjects()
        assertEquals(listOf(true, true, false), listOf("base", "distribution", "java-library").map(root.pluginManager::hasPlugin))
        assertEquals(listOf(true, false, true), listOf("base", "distribution", "java-library").map(app.pluginManager::hasPlugin))
    }

    @Test
    fun `includes the directories with a build script, outside build-logic and buildSrc`() {
        // build-logic and buildSrc are left out though they have scripts; docs/guide, whose parent
        // docs has no script, is not expected either.
        listOf("app", "lib", "lib/core", "build-logic", "buildSrc", "docs/guide").forEach { write("$it/build.gradle.kts") }
        val host = applyBootstrap()
        host.finishSettings()
        assertEquals(listOf(":", ":app", ":lib", ":lib:core"), host.configureProjects().map { it.path })
    }

    @Test
    fun `a build-logic build must be included`() {
        write("build-logic/settings.gradle.kts")
        // A build-logic directory with its own settings script that is not included makes
        // finishing fail; the guidance may sit on any cause, so all messages are joined.
        val failure = assertThrows<Exception> { applyBootstrap().finishSettings() }
        val messages = generateSequence<Throwable>(failure) { it.cause }.joinToString { it.message.orEmpty() }
        assertTrue(messages.contains("no longer includes `build-logic` implicitly"), messages)

        val host = applyBootstrap()
        // Registering the directory as an included build lets finishing pass.
        host.includedBuildDirs += dir.resolve("build-logic")
        assertDoesNotThrow { host.finishSettings() }
    }

    @Test
    fun `declares the repositories in order and catalogs for the BOMs of the default catalog`() {
        // The library alias platform-bom must produce a version catalog named platform from the
        // BOM's managed dependencies.
        write("gradle/libs.versions.toml", "[libraries]\nplatform-bom = \"com.example:platform-bom:1.0\"\n")
        write(
            "registry/com/example/platform-bom/1.0/platform-bom-1.0.pom",
            "<project><groupId>com.example</groupId><artifactId>platform-bom</artifactId><version>1.0</version>" +
                "<dependencyManagement><dependencies><dependency><groupId>org.slf4j</groupId><artifactId>slf4j-api</artifactId>" +
                "<version>2.0.16</version></dependency></dependencies></dependencyManagement></project>",
        )
        // The registry is now a local directory holding the POM, so the BOM resolves offline; the
        // auth check is switched off.
        System.setProperty(ARTIFACT_REGISTRY_BASE_URL_PROPERTY, dir.resolve("registry").toURI().toString())
        System.setProperty(SKIP_ARTIFACT_REGISTRY_AUTH_CHECK_PROPERTY, "true")
        val settings = applyBootstrap().settings
        // Plugins are looked up in the local Maven repository, the registry, the Gradle plugin
        // portal and Maven Central, in that order.
        assertEquals(
            listOf("MavenLocal", "FigureArtifactRegistry", "Gradle Central Plugin Repository", "MavenRepo"),
            settings.pluginManagement.repositories.map { it.name },
        )
        val management = settings.dependencyResolutionManagement
        assertEquals(listOf("MavenLocal", "FigureArtifactRegistry", "MavenRepo"), management.repositories.map { it.name })
        // Settings repositories win over any a project declares.
        assertEquals(RepositoriesMode.PREFER_SETTINGS, management.repositoriesMode.get())
        assertEquals(listOf("platform"), management.versionCatalogs.names.toList())
        val catalog = dir.resolve(".gradle/bom-catalogs").walk().single { it.name == "catalog.versions.toml" }.readText()
        assertTrue(catalog.contains("slf4j-api = { module = \"org.slf4j:slf4j-api\" }"), catalog)
    }
}
