package com.ralnenex.gradle.bomcatalog.dsl

import com.ralnenex.gradle.bomcatalog.alias.rule.AliasRule
import com.ralnenex.gradle.bomcatalog.alias.rule.AliasRuleContext

/**
 * The alias rules of a generated catalog, in declaration order; for each entry the first rule whose
 * group pattern matches names it.
 *
 * ```kotlin
 * rules {
 *     match("com.fasterxml.jackson*").prefix("jackson-")
 *     match("io.ktor*").transform { context -> context.replacePrefix("ktor-", "ktor2-") }
 * }
 * ```
 */
class AliasRuleSpec internal constructor() {
    private val declared = mutableListOf<AliasRule>()

    internal val rules: List<AliasRule> get() = declared.toList()

    internal var frozen = false

    fun match(groupPattern: String): Match = Match(groupPattern)

    inner class Match internal constructor(private val pattern: String) {
        /** The alias gets [prefix] in front, unless it already starts with it. */
        fun prefix(prefix: String) = add(AliasRule.Kind.PREFIX, prefix) { it.prefix(prefix) }

        /** The alias always gets [prefix] in front. */
        fun prepend(prefix: String) = add(AliasRule.Kind.PREPEND, prefix) { prefix + it.baseAlias }

        /** The alias is what [transform] returns. */
        fun transform(transform: (AliasRuleContext) -> String) =
            add(AliasRule.Kind.TRANSFORM, transform.javaClass.name.substringBefore('/'), transform)

        private fun add(kind: AliasRule.Kind, argument: String, rename: (AliasRuleContext) -> String) {
            check(!frozen) { "Alias rules cannot change after fromBom has read them." }
            declared += AliasRule(pattern, kind, argument, rename)
        }
    }
}
