package com.ralnenex.gradle.bomcatalog.dsl

import com.ralnenex.gradle.bomcatalog.alias.rule.AliasRule
import com.ralnenex.gradle.bomcatalog.plugin.CollisionPolicy
import org.gradle.api.Action

/**
 * The configuration block of `fromBom(…) { … }`: the alias [rules] and the [collisionPolicy]
 * applied when several entries get one alias (default [CollisionPolicy.WARN]).
 */
abstract class BomCatalogSpec {
    private val aliasRules = AliasRuleSpec()
    private var frozen = false

    var collisionPolicy: CollisionPolicy = CollisionPolicy.WARN
        set(value) {
            check(!frozen) { "The collision policy cannot change after fromBom has read it." }
            field = value
        }

    fun rules(action: Action<in AliasRuleSpec>) {
        action.execute(aliasRules)
    }

    internal val rules: List<AliasRule> get() = aliasRules.rules

    /** Ends configuration: later changes fail. */
    internal fun freeze(): BomCatalogSpec {
        frozen = true
        aliasRules.frozen = true
        return this
    }
}
