/*
 * Writes a small sample build to disk, serves its repository folder over HTTP on loopback, points
 * the registry base-URL system property at that server, and then drives both settings plugins
 * through a ProjectBuilderSettingsHost in the order a settings script would. main turns any
 * failure into exit status 1 after printing the stack trace. runExample writes the files before
 * anything reads them, because the server and the plugins both read from that directory. The
 * server is stopped in a finally block whether configuration succeeds or throws.
 */
package com.ralnenex.gradle.bootstrap.example

import com.ralnenex.gradle.artifactregistry.ARTIFACT_REGISTRY_BASE_URL_PROPERTY
import com.ralnenex.gradle.bootstrap.FigureSettingsExtension
import com.sun.net.httpserver.HttpServer
import java.io.File
import java.net.InetAddress
import java.net.InetSocketAddress
import java.nio.file.Files
import kotlin.system.exitProcess
import org.gradle.api.artifacts.repositories.MavenArtifactRepository

/**
 * Runs both settings plugins on Gradle's own objects (see [ProjectBuilderSettingsHost]) for a sample
 * build written to the directory given (or a new temporary one): a default catalog naming a BOM, the
 * BOM in a local file repository (served on loopback as the Artifact Registry, so no credentials are
 * sent), a `build-logic` build and two subprojects. Prints the repositories, the generated catalog and
 * the projects with the conventions applied to them.
 */
fun main(args: Array<String>) {
    // Gradle's memory manager thread (global services of ProjectBuilder) would keep the JVM running.
    exitProcess(runCatching { runExample(args) }.fold({ 0 }, { it.printStackTrace(); 1 }))
}

private fun runExample(args: Array<String>) {
    // The first argument, if given, names the build directory; otherwise a new temporary directory
    // prefixed figure-settings is made. absoluteFile resolves a relative argument such as out
    // against the working directory, so the printed path and every later resolve call agree.
    val dir = (args.firstOrNull()?.let(::File) ?: Files.createTempDirectory("figure-settings").toFile()).absoluteFile
    writeSampleBuild(dir)
    println("Sample build: $dir")
    // Port 0 asks the OS for a free port and backlog 0 takes the system default; binding to the
    // loopback address keeps the server reachable only from this machine.
    val server = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0)
    // Maps the request path onto the repository folder: /com/example/demo/x.pom becomes
    // repository/com/example/demo/x.pom, with the leading slash trimmed so resolve treats it as
    // relative.
    server.createContext("/") { exchange ->
        val file = dir.resolve("repository").resolve(exchange.requestURI.path.trimStart('/'))
        // Only regular files are served; a directory or a missing path gets 404 with length -1,
        // which means no response body.
        if (file.isFile) {
            // The file length goes out as the content length before the bytes are streamed.
            exchange.sendResponseHeaders(200, file.length())
            exchange.responseBody.use { out -> file.inputStream().use { it.copyTo(out) } }
        } else {
            exchange.sendResponseHeaders(404, -1)
        }
        exchange.close()
    }
    server.start()
    try {
        // The port comes from the bound socket, since 0 was requested, and the property is set
        // before the plugins are applied.
        System.setProperty(ARTIFACT_REGISTRY_BASE_URL_PROPERTY, "http://127.0.0.1:${server.address.port}/")
        val host = ProjectBuilderSettingsHost.create(dir)
        val settings = host.settings
        // What settings.gradle.kts holds: pluginManagement { includeBuild("build-logic") },
        // plugins { id("com.ralnenex.gradle.bomcatalog"); id("com.ralnenex.gradle") }, figure { … }.
        host.includedBuildDirs += dir.resolve("build-logic")
        // Applied in the same order as the plugins block quoted above.
        settings.pluginManager.apply("com.ralnenex.gradle.bomcatalog")
        settings.pluginManager.apply("com.ralnenex.gradle")
        settings.extensions.getByType(FigureSettingsExtension::class.java).conventions {
            allProjects("base")
            subprojects("java-library")
        }
        // Runs after the conventions are declared and before configureProjects, which returns the
        // projects the output loop inspects.
        host.finishSettings()
        val projects = host.configureProjects()

        println("Plugin repositories: " + settings.pluginManagement.repositories.joinToString { it.name })
        // Maven repositories are printed with their URL, so the loopback address is visible; other
        // kinds show only their name.
        println("Dependency repositories: " + settings.dependencyResolutionManagement.repositories.joinToString {
            if (it is MavenArtifactRepository) "${it.name} (${it.url})" else it.name
        })
        println("Version catalogs: " + settings.dependencyResolutionManagement.versionCatalogs.names.joinToString())
        // Every catalog.versions.toml at any depth under .gradle/bom-catalogs is printed with its
        // path relative to the build directory.
        dir.resolve(".gradle/bom-catalogs").walk().filter { it.name == "catalog.versions.toml" }.forEach {
            println("--- ${it.relativeTo(dir)}\n${it.readText()}---")
        }
        // Only the two convention plugin ids are checked, each through hasPlugin.
        projects.forEach { project ->
            val conventions = listOf("base", "java-library").filter(project.pluginManager::hasPlugin)
            println("Project ${project.path}: conventions ${conventions.joinToString()}")
        }
    } finally {
        // A delay of 0 closes the server at once, without waiting for exchanges in progress.
        server.stop(0)
    }
}

/**
 * Writes a catalog with one -bom alias, a BOM that takes its versions from a parent POM, a
 * build-logic settings file and two empty build scripts.
 */
private fun writeSampleBuild(dir: File) {
    // Creates missing parent directories, strips the common indentation and ends the text with
    // exactly one newline.
    fun write(path: String, text: String) = dir.resolve(path).apply { parentFile.mkdirs() }.writeText(text.trimIndent() + "\n")
    // demo-bom resolves to com.example.demo:demo-bom:1.0.0 through version.ref demo, which the
    // server finds under repository/com/example/demo/demo-bom/1.0.0.
    write("gradle/libs.versions.toml", """
        [versions]
        demo = "1.0.0"

        [libraries]
        demo-bom = { module = "com.example.demo:demo-bom", version.ref = "demo" }
        """)
    // The parent POM holds the jackson.version and ktor.version properties that the BOM's managed
    // versions refer to.
    write("repository/com/example/demo/demo-parent/1.0.0/demo-parent-1.0.0.pom", """
        <project>
          <groupId>com.example.demo</groupId>
          <artifactId>demo-parent</artifactId>
          <version>1.0.0</version>
          <packaging>pom</packaging>
          <properties>
            <jackson.version>2.17.2</jackson.version>
            <ktor.version>2.3.12</ktor.version>
          </properties>
        </project>
        """)
    // The ${'$'} escapes leave a literal ${jackson.version} in the file instead of a Kotlin
    // template. The entries mix parent properties, a fixed version and project.version, which here
    // is the parent's 1.0.0, since the BOM declares no version of its own.
    write("repository/com/example/demo/demo-bom/1.0.0/demo-bom-1.0.0.pom", """
        <project>
          <parent>
            <groupId>com.example.demo</groupId>
            <artifactId>demo-parent</artifactId>
            <version>1.0.0</version>
          </parent>
          <artifactId>demo-bom</artifactId>
          <packaging>pom</packaging>
          <dependencyManagement>
            <dependencies>
              <dependency><groupId>com.fasterxml.jackson.core</groupId><artifactId>jackson-databind</artifactId><version>${'$'}{jackson.version}</version></dependency>
              <dependency><groupId>io.ktor</groupId><artifactId>ktor-server-core</artifactId><version>${'$'}{ktor.version}</version></dependency>
              <dependency><groupId>org.jetbrains.kotlin.jvm</groupId><artifactId>org.jetbrains.kotlin.jvm.gradle.plugin</artifactId><version>2.1.0</version></dependency>
              <dependency><groupId>com.ralnenex.retry</groupId><artifactId>retry-core</artifactId><version>${'$'}{project.version}</version></dependency>
            </dependencies>
          </dependencyManagement>
        </project>
        """)
    write("build-logic/settings.gradle.kts", "rootProject.name = \"build-logic\"")
    write("app/build.gradle.kts", "")
    write("lib/build.gradle.kts", "")
}
