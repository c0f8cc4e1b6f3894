package com.ralnenex.gradle.bomcatalog.plugin.cache

import com.ralnenex.gradle.bomcatalog.alias.rule.AliasRule
import java.security.MessageDigest

/** What can be known of a rule without running it: its pattern, its kind and its argument. */
internal data class AliasRuleSnapshot(val pattern: String, val kind: String, val argument: String)

/**
 * The rules of one fromBom call, their snapshots, and the [fingerprint] of those snapshots under
 * which the generation service holds the rules and the cache keys the catalog.
 */
internal class AliasRuleRegistration private constructor(
    val rules: List<AliasRule>,
    val snapshots: List<AliasRuleSnapshot>,
    val fingerprint: String,
) {
    companion object {
        fun prepare(rules: List<AliasRule>): AliasRuleRegistration {
            val snapshots = rules.map { AliasRuleSnapshot(it.pattern, it.kind.name, it.argument) }
            val digest = MessageDigest.getInstance("SHA-256")
            snapshots.forEach { digest.update((AliasRuleSnapshotCodec.encode(it) + "\n").toByteArray()) }
            return AliasRuleRegistration(rules, snapshots, digest.digest().joinToString("") { "%02x".format(it) })
        }
    }
}
