/*
 * Points both plugin resolution and dependency resolution at the same repository chain: local
 * Maven, a private artifact registry, then public repositories. The registry entry is built by one
 * shared function, so both chains get the same name, URL, insecure-protocol rule and credentials.
 * configureRepositoriesAndVersionCatalogs is the entry point that applies both blocks.
 */
package com.ralnenex.gradle.bootstrap.internal

import com.ralnenex.gradle.artifactregistry.applyArtifactRegistryCredentials
import com.ralnenex.gradle.artifactregistry.artifactRegistryBaseUrlOverride
import org.gradle.api.artifacts.repositories.MavenArtifactRepository
import org.gradle.api.initialization.Settings
import org.gradle.api.initialization.resolve.RepositoriesMode
import java.net.URI
import java.util.Locale

private const val ARTIFACT_REGISTRY_URL = "https://us-east1-maven.pkg.dev/example-production/maven-group"
private const val ARTIFACT_REGISTRY_REPOSITORY_NAME = "FigureArtifactRegistry"

/**
 * A non-null override wins; otherwise the fixed production URL is used.
 */
private fun artifactRegistryMavenUrl(): String =
    artifactRegistryBaseUrlOverride() ?: ARTIFACT_REGISTRY_URL

internal fun MavenArtifactRepository.configureFigureArtifactRegistry() {
    name = ARTIFACT_REGISTRY_REPOSITORY_NAME
    url = URI.create(artifactRegistryMavenUrl())

    // Plain HTTP is allowed only for loopback hosts.
    val host = url.host?.lowercase(Locale.ROOT)
    if (host == "127.0.0.1" || host == "localhost") {
        isAllowInsecureProtocol = true
    }

    applyArtifactRegistryCredentials()
}

fun Settings.configureRepositoriesAndVersionCatalogs() {
    configurePluginManagement()
    configureDependencyResolutionManagement()
}

private fun Settings.configurePluginManagement() {
    pluginManagement {
        repositories {
            // Gradle searches repositories in declared order, so local Maven copies shadow
            // registry and public artifacts.
            mavenLocal()
            maven { configureFigureArtifactRegistry() }
            gradlePluginPortal()
            mavenCentral()
        }
    }
}

private fun Settings.configureDependencyResolutionManagement() {
    dependencyResolutionManagement {
        // PREFER_SETTINGS makes these settings repositories win, and Gradle ignores repositories
        // that projects declare themselves.
        repositoriesMode.set(RepositoriesMode.PREFER_SETTINGS)
        repositories {
            mavenLocal()
            maven { configureFigureArtifactRegistry() }
            mavenCentral()
        }
        versionCatalogs { configureVersionCatalogs() }
    }
}
