package com.ralnenex.gradle.bomcatalog.plugin.cache

import java.util.Base64

/** Encodes a snapshot as one string: its three fields, each Base64 (URL alphabet), joined by `:`. */
internal object AliasRuleSnapshotCodec {
    fun encode(snapshot: AliasRuleSnapshot): String =
        listOf(snapshot.kind, snapshot.pattern, snapshot.argument)
            .joinToString(":") { Base64.getUrlEncoder().withoutPadding().encodeToString(it.toByteArray()) }
}
