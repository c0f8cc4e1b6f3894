/*
 * Applies a CollisionPolicy to the alias collisions of one catalog generation. The collisions come
 * either as a list or as a stored collision-report TOML that is parsed and passed to the list
 * overload.
 */
package com.ralnenex.gradle.bomcatalog.plugin

import com.ralnenex.gradle.versioncatalog.model.AliasCollision
import com.ralnenex.gradle.versioncatalog.reader.VersionCatalogReader
import org.gradle.api.GradleException
import org.gradle.api.logging.Logging

internal object CollisionPolicyEnforcement {
    private val logger = Logging.getLogger(CollisionPolicyEnforcement::class.java)

    fun enforce(policy: CollisionPolicy, collisions: List<AliasCollision>) {
        // With no collisions, every policy returns quietly, FAIL included.
        if (collisions.isEmpty()) return
        // Each collision becomes one indented line, e.g. `  core: a:core, b:core`.
        val listing = collisions.joinToString("\n") { "  ${it.alias}: ${it.candidates.joinToString()}" }
        when (policy) {
            // EXCLUDE does nothing further, because the colliding entries are left out of the
            // catalog under every policy.
            CollisionPolicy.EXCLUDE -> Unit
            CollisionPolicy.WARN -> logger.warn("bom-catalog: ${collisions.size} alias collision(s), entries excluded:\n$listing")
            CollisionPolicy.FAIL -> throw GradleException(
                "bom-catalog: ${collisions.size} alias collision(s) (collision policy FAIL):\n$listing\n" +
                    "Add alias rules that tell these entries apart, or choose the EXCLUDE or WARN policy.",
            )
        }
    }

    /** Enforces [policy] on a collision report stored beside a cached catalog. */
    fun enforce(policy: CollisionPolicy, collisionsJson: String) {
        enforce(policy, VersionCatalogReader.create().readCollisionReport(collisionsJson).collisions)
    }
}
