package com.ralnenex.gradle.artifactregistry

import com.ralnenex.gradle.bootstrap.shaded.com.google.auth.oauth2.GoogleCredentials

/** The fingerprint of an ADC credentials file: a rewritten file gives another snapshot. */
data class AdcFileSnapshot(
    val path: String,
    val lastModifiedMillis: Long,
    val sizeBytes: Long,
)

/** Credentials loaded from ADC, with the snapshot of the file they were read from (null: no file). */
internal data class CachedCredentials(
    val credentials: GoogleCredentials,
    val adcSnapshot: AdcFileSnapshot?,
)
