/*
 * Tests the registry credential helpers from the outside: loopback Maven repositories get no
 * username, a credential loader that throws becomes a GradleException with setup guidance, and a
 * resolved token is reused while the credential file snapshot stays equal. reset clears the token
 * cache after each test, so a token cached in one test never answers another.
 */
package com.ralnenex.gradle.artifactregistry

import com.ralnenex.gradle.bootstrap.shaded.com.google.auth.oauth2.AccessToken
import com.ralnenex.gradle.bootstrap.shaded.com.google.auth.oauth2.GoogleCredentials
import java.io.IOException
import java.util.Date
import org.gradle.api.GradleException
import org.gradle.testfixtures.ProjectBuilder
import org.junit.jupiter.api.AfterEach
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertNull
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.assertThrows

class ArtifactRegistryAuthenticationTest {
    @AfterEach
    fun reset() = resetArtifactRegistryAccessTokenCache()

    /**
     * The token expires an hour (3,600,000 ms) after it is made, so it is still valid when read.
     */
    private fun credentials(token: String) = GoogleCredentials.create(AccessToken(token, Date(System.currentTimeMillis() + 3_600_000)))

    @Test
    fun `loopback repositories get no credentials`() {
        val repositories = ProjectBuilder.builder().build().repositories
        // One numeric address and one upper-case host name, so both forms of loopback are covered.
        listOf("http://127.0.0.1:8080/maven", "http://LOCALHOST/maven").forEach { url ->
            val repository = repositories.maven { this.url = java.net.URI.create(url) }
            repository.applyArtifactRegistryCredentials()
            assertNull(repository.credentials.username, url)
        }
    }

    @Test
    fun `missing credentials fail with setup guidance`() {
        val failure = assertThrows<GradleException> {
            // The first lambda loads the credentials and here throws; the second gives the file
            // snapshot, here none.
            resolveArtifactRegistryAccessToken({ throw IOException("no ADC file") }, { null })
        }
        assertTrue(failure.message!!.contains("Application Default Credentials missing or unreadable"), failure.message)
    }

    @Test
    fun `credentials are reused until the ADC file changes`() {
        val snapshot = AdcFileSnapshot("/adc.json", 1L, 100L)
        assertEquals("first", resolveArtifactRegistryAccessToken({ credentials("first") }, { snapshot }))
        // This loader would throw if called, so an equal snapshot must return the cached token;
        // changing only sizeBytes must then force a reload.
        assertEquals("first", resolveArtifactRegistryAccessToken({ error("not reloaded") }, { snapshot }))
        assertEquals("second", resolveArtifactRegistryAccessToken({ credentials("second") }, { snapshot.copy(sizeBytes = 117L) }))
    }
}
