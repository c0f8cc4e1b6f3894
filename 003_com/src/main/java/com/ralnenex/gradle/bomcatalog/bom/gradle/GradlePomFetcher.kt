/*
 * Turns a BOM coordinate into a local POM file. fetch builds the Maven layout path and walks
 * repositoryContext.repositories, checking a file: location directly or calling download for a
 * remote one. download reuses an already-cached file, or else fetches over HTTP into a temporary
 * file that it then moves into place.
 */
package com.ralnenex.gradle.bomcatalog.bom.gradle

import com.ralnenex.gradle.bomcatalog.bom.api.BomCoordinate
import com.ralnenex.gradle.bomcatalog.bom.api.PomFetcher
import java.io.File
import java.io.IOException
import java.net.URI
import java.net.http.HttpClient
import java.net.http.HttpRequest
import java.net.http.HttpResponse
import java.nio.file.Files
import java.nio.file.StandardCopyOption
import java.time.Duration
import java.util.Base64
import org.gradle.api.GradleException
import org.gradle.api.initialization.Settings

/**
 * Fetches POMs from the settings repositories in declaration order; the first that has the POM
 * wins. `file:` repositories are read in place; POMs from remote repositories (sent the repository's
 * credentials, if it has any) are kept under `.gradle/bom-catalogs/poms` of the settings root.
 */
internal class GradlePomFetcher private constructor(
    private val downloadDirectory: File,
    private val repositoryContext: SettingsRepositoryContext,
) : PomFetcher {

    override fun fetch(coordinate: BomCoordinate): File {
        // Example: group org.acme.libs, artifact core, version 1.2 gives
        // org/acme/libs/core/1.2/core-1.2.pom. Dots in the group become directories; dots in the
        // version do not.
        val path = "${coordinate.group.replace('.', '/')}/${coordinate.artifact}/${coordinate.version}/" +
            "${coordinate.artifact}-${coordinate.version}.pom"
        val tried = mutableListOf<String>()
        for (repository in repositoryContext.repositories) {
            val url = URI.create(repository.url.toString().trimEnd('/') + "/" + path)
            tried += url.toString()
            if (url.scheme == "file") {
                val file = File(url)
                if (file.isFile) return file
                continue
            }
            // The cache path mirrors the repository path, so one coordinate from any remote
            // repository lands on the same file.
            download(url, repository, File(downloadDirectory, path))?.let { return it }
        }
        throw GradleException("Could not find the POM of $coordinate. Searched: ${tried.joinToString()}")
    }

    /** Returns the downloaded file, or null when the repository does not have it or cannot be reached. */
    private fun download(url: URI, repository: SettingsRepository, target: File): File? {
        // A cached copy short-circuits the request, so a POM is fetched once per settings root
        // while the file stays.
        if (target.isFile) return target
        val request = HttpRequest.newBuilder(url).timeout(Duration.ofSeconds(30)).GET().apply {
            // Basic auth is sent only when both username and password are set; a lone username
            // sends no header.
            if (repository.username != null && repository.password != null) {
                val token = Base64.getEncoder().encodeToString("${repository.username}:${repository.password}".toByteArray())
                header("Authorization", "Basic $token")
            }
        }.build()
        return try {
            val response = client.send(request, HttpResponse.BodyHandlers.ofInputStream())
            // use closes the response stream on every exit, including the early null. Any status
            // other than 200 counts as the repository lacking the POM.
            response.body().use { body ->
                if (response.statusCode() != 200) return null
                target.parentFile.mkdirs()
                // Copying into a .part file and then moving it means a failed copy never leaves a
                // partial POM at the path the cache check accepts.
                val temporary = File.createTempFile(target.name, ".part", target.parentFile)
                Files.copy(body, temporary.toPath(), StandardCopyOption.REPLACE_EXISTING)
                Files.move(temporary.toPath(), target.toPath(), StandardCopyOption.REPLACE_EXISTING)
            }
            target
        } catch (_: IOException) {
            // Network and file errors both count as a miss, so fetch goes on to the next
            // repository.
            null
        }
    }

    companion object {
        private val client: HttpClient =
            HttpClient.newBuilder().connectTimeout(Duration.ofSeconds(10)).followRedirects(HttpClient.Redirect.NORMAL).build()

        fun of(settings: Settings, repositoryContext: SettingsRepositoryContext): GradlePomFetcher =
            GradlePomFetcher(settings.rootDir.resolve(".gradle/bom-catalogs/poms"), repositoryContext)
    }
}
