package com.ralnenex.gradle.bomcatalog.alias.rule

/**
 * One alias rule: for entries whose group matches the glob [pattern] (`*` stands for any text), the
 * alias becomes [rename] of the entry's [AliasRuleContext]. [kind] and [argument] describe the rule
 * for the cache fingerprint.
 */
class AliasRule internal constructor(
    val pattern: String,
    val kind: Kind,
    val argument: String,
    private val rename: (AliasRuleContext) -> String,
) {
    enum class Kind { PREFIX, PREPEND, TRANSFORM }

    private val regex = Regex(pattern.split('*').joinToString(".*") { Regex.escape(it) })

    fun matches(group: String): Boolean = regex.matches(group)

    fun apply(context: AliasRuleContext): String = rename(context)
}

/**
 * What a rule sees of one catalog entry. [baseAlias] is the alias before any rule: the artifact
 * name for a library, the last segment of the plugin id for a plugin marker.
 */
class AliasRuleContext(
    val baseAlias: String,
    val group: String,
    val version: String,
    val isPluginMarker: Boolean,
    val pluginId: String?,
) {
    /** The major version of a `major.minor…` version, or null when the version has another form. */
    val majorVersion: Int? = MAJOR_MINOR.find(version)?.groupValues?.get(1)?.toIntOrNull()

    /** [baseAlias] with [prefix] in front, unless it already starts with it. */
    fun prefix(prefix: String): String = if (baseAlias.startsWith(prefix)) baseAlias else prefix + baseAlias

    /** [baseAlias] with its leading [old] replaced by [new]; unchanged when it does not start with [old]. */
    fun replacePrefix(old: String, new: String): String =
        if (baseAlias.startsWith(old)) new + baseAlias.removePrefix(old) else baseAlias

    private companion object {
        val MAJOR_MINOR = Regex("""^(\d+)\.\d+""")
    }
}
