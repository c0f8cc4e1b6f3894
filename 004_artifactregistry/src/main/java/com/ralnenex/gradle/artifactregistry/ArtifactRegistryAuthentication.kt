package com.ralnenex.gradle.artifactregistry

import com.ralnenex.gradle.bootstrap.shaded.com.google.auth.oauth2.GoogleAuthUtils
import com.ralnenex.gradle.bootstrap.shaded.com.google.auth.oauth2.GoogleCredentials
import org.gradle.api.GradleException
import org.gradle.api.artifacts.repositories.MavenArtifactRepository
import java.io.File
import java.io.FileInputStream
import java.io.IOException
import java.net.URI
import java.util.concurrent.atomic.AtomicReference

private const val OAUTH2_ACCESS_TOKEN_USERNAME = "oauth2accesstoken"

const val SKIP_ARTIFACT_REGISTRY_AUTH_CHECK_PROPERTY = "com.ralnenex.gradle.skipArtifactRegistryAuthCheck"
const val ARTIFACT_REGISTRY_BASE_URL_PROPERTY = "com.ralnenex.gradle.artifactRegistry.baseUrl"

private val ARTIFACT_REGISTRY_SCOPES: List<String> = listOf(
    "https://www.googleapis.com/auth/cloud-platform",
    "https://www.googleapis.com/auth/cloud-platform.read-only",
)

/**
 * One entry is shared by every caller in this class loader.
 */
private val memoizedCredentials = AtomicReference<CachedCredentials?>(null)

private const val PUBLISH_TASK_NAME_MARKER = "publish"

/**
 * Returns the trimmed value of [ARTIFACT_REGISTRY_BASE_URL_PROPERTY].
 * Returns null when unset/blank or when the JVM system property is absent.
 */
fun artifactRegistryBaseUrlOverride(): String? =
    System.getProperty(ARTIFACT_REGISTRY_BASE_URL_PROPERTY)
        ?.trim()
        ?.takeIf { it.isNotBlank() }

/**
 * Loopback hosts must not receive ADC/OAuth bearer values.
 */
private fun isLoopbackArtifactRegistryHost(host: String?): Boolean {
    // Lowercasing lets "LOCALHOST" match. A URI without a host is not loopback, so credentials are
    // bound.
    val normalizedHost = host?.lowercase()
    return normalizedHost == "127.0.0.1" || normalizedHost == "localhost"
}

/**
 * Single gate for Artifact Registry credential binding.
 *
 * Returns false when:
 * - [SKIP_ARTIFACT_REGISTRY_AUTH_CHECK_PROPERTY] enables ADC/OAuth probe skip (any explicit true value), or
 * - [repositoryUrl] host is loopback (`127.0.0.1` or `localhost`).
 */
fun shouldBindArtifactRegistryCredentials(repositoryUrl: URI): Boolean {
    if (isArtifactRegistryAuthCheckSkipped()) {
        return false
    }
    return !isLoopbackArtifactRegistryHost(repositoryUrl.host)
}

/**
 * Detects publish-related tasks by task name.
 *
 * Matching is case-insensitive substring `publish`, covering `publish`,
 * `gcpPublish`, `publishMavenPublicationTo…Repository`, and custom publish tasks.
 */
fun isPublishingRequested(requestedTaskNames: Iterable<String>): Boolean =
    requestedTaskNames.any { it.contains(PUBLISH_TASK_NAME_MARKER, ignoreCase = true) }

/**
 * Skips credential binding for loopback repositories and when
 * [SKIP_ARTIFACT_REGISTRY_AUTH_CHECK_PROPERTY] is true. Otherwise resolves ADC via
 * [resolveArtifactRegistryAccessToken] and applies the ADC/OAuth username contract.
 * When credentials are skipped, leaves repository credentials unchanged.
 */
fun MavenArtifactRepository.applyArtifactRegistryCredentials() {
    if (!shouldBindArtifactRegistryCredentials(url)) {
        return
    }

    // The token is resolved before the repository is touched, so a failure leaves its credentials
    // unchanged.
    val accessToken = resolveArtifactRegistryAccessToken()
    credentials {
        username = OAUTH2_ACCESS_TOKEN_USERNAME
        password = accessToken
    }
}

/**
 * Resolves a GAR OAuth access token from ADC.
 * Subsequent calls with the same ADC file fingerprint ([AdcFileSnapshot]) reuse
 * one [GoogleCredentials]. Re-resolves when the credentials file changes on disk.
 */
fun resolveArtifactRegistryAccessToken(
    credentialsProvider: () -> GoogleCredentials = ::loadAdcCredentials,
    adcSnapshotProvider: () -> AdcFileSnapshot? = ::currentAdcFileSnapshot,
): String {
    // A null snapshot (no ADC file) is itself a cache key, so library-default credentials are
    // reused until a file appears.
    val snapshot = adcSnapshotProvider()
    val existing = memoizedCredentials.get()
    // A matching fingerprint reuses the cached credentials. If their refresh fails
    // (GradleException), the entry is dropped and fresh credentials are loaded below instead of
    // failing right away.
    if (existing != null && existing.adcSnapshot == snapshot) {
        try {
            return accessTokenFrom(existing.credentials)
        } catch (_: GradleException) {
            // compareAndSet clears only the entry read above, so a newer entry stored meanwhile by
            // another caller is kept.
            memoizedCredentials.compareAndSet(existing, null)
        }
    } else if (existing != null) {
        memoizedCredentials.compareAndSet(existing, null)
    }

    val credentials = loadScopedCredentials(credentialsProvider)
    val cached = CachedCredentials(credentials, snapshot)
    // If another caller stored credentials first, theirs win and this load is discarded. The token
    // comes from whatever entry is stored, or from this load if the entry was cleared meanwhile.
    memoizedCredentials.compareAndSet(null, cached)
    return accessTokenFrom((memoizedCredentials.get() ?: cached).credentials)
}

/** Clears memoized credentials. */
fun resetArtifactRegistryAccessTokenCache() {
    memoizedCredentials.set(null)
}

fun isArtifactRegistryAuthCheckSkipped(): Boolean =
    System.getProperty(SKIP_ARTIFACT_REGISTRY_AUTH_CHECK_PROPERTY)?.toBoolean() ?: false

/**
 * Builds a fingerprint for the ADC credentials file used by [loadAdcCredentials].
 * Returns null when no file exists.
 */
fun currentAdcFileSnapshot(): AdcFileSnapshot? {
    // The environment variable wins over the well-known path. A blank value counts as unset.
    val envPath = System.getenv("GOOGLE_APPLICATION_CREDENTIALS")
    val path =
        if (!envPath.isNullOrBlank()) {
            envPath
        } else {
            GoogleAuthUtils.getWellKnownCredentialsPath()
        }
    val credentialsFile = File(path)
    // A missing path or a directory yields null, which sends the load through the library's
    // default lookup.
    if (!credentialsFile.isFile) {
        return null
    }
    // Rewriting the file changes its modification time or size, so the fingerprint differs and the
    // cached credentials are replaced. For example, size 2301 becomes 2417 after a new login.
    return AdcFileSnapshot(
        path = credentialsFile.canonicalPath,
        lastModifiedMillis = credentialsFile.lastModified(),
        sizeBytes = credentialsFile.length(),
    )
}

internal fun loadAdcCredentials(): GoogleCredentials {
    val snapshot = currentAdcFileSnapshot()
    return if (snapshot != null) {
        // This reads the same file the snapshot fingerprints, so the cache key matches the
        // credentials loaded.
        FileInputStream(snapshot.path).use { stream ->
            GoogleCredentials.fromStream(stream)
        }
    } else {
        GoogleCredentials.getApplicationDefault()
    }
}

private fun loadScopedCredentials(credentialsProvider: () -> GoogleCredentials): GoogleCredentials =
    try {
        // Only IOException is rewrapped with setup guidance. Other exceptions propagate unchanged.
        credentialsProvider().createScoped(ARTIFACT_REGISTRY_SCOPES)
    } catch (e: IOException) {
        throw missingCredentialsException(e)
    }

private fun accessTokenFrom(credentials: GoogleCredentials): String {
    try {
        // Any refresh failure becomes a GradleException, which the cached path catches to force a
        // reload.
        credentials.refreshIfExpired()
    } catch (e: Exception) {
        throw expiredCredentialsException(e)
    }
    val tokenValue = credentials.accessToken?.tokenValue
    // A null or blank token is reported as missing credentials rather than sent as an empty
    // password.
    if (tokenValue.isNullOrBlank()) {
        throw missingCredentialsException(
            IOException("Application Default Credentials resolved but access token was empty"),
        )
    }
    return tokenValue
}

private fun missingCredentialsException(cause: IOException): GradleException =
    GradleException(
        """
        |Unable to resolve Google Artifact Registry credentials (Application Default Credentials missing or unreadable).
        |
        |Northwind builds resolve dependencies from Google Artifact Registry and require valid ADC.
        |
        |To fix (local development):
        |  1. Run: gcloud auth application-default login
        |  2. Re-run your Gradle build
        |
        |In CI, configure workload identity or set GOOGLE_APPLICATION_CREDENTIALS to a service-account
        |key — do not use interactive gcloud login.
        |
        |Cause: ${cause.message}
        """.trimMargin(),
        cause,
    )

private fun expiredCredentialsException(cause: Throwable): GradleException =
    GradleException(
        """
        |Google Artifact Registry credentials are expired or could not be refreshed.
        |
        |Northwind builds resolve dependencies from Google Artifact Registry and require a valid,
        |refreshable Application Default Credentials token.
        |
        |To fix (local development):
        |  1. Run: gcloud auth application-default login
        |  2. Re-run your Gradle build
        |
        |In CI, configure workload identity or set GOOGLE_APPLICATION_CREDENTIALS to a service-account
        |key — do not use interactive gcloud login.
        |
        |Cause: ${cause.message}
        """.trimMargin(),
        cause,
    )
