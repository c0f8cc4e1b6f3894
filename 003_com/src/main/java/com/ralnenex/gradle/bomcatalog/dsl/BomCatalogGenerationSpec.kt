package com.ralnenex.gradle.bomcatalog.dsl

import com.ralnenex.gradle.bomcatalog.alias.rule.AliasRule
import com.ralnenex.gradle.bomcatalog.plugin.CollisionPolicy

/** What one catalog generation applies: the alias rules and the collision policy. */
internal data class BomCatalogGenerationSpec(
    val aliasRules: List<AliasRule>,
    val collisionPolicy: CollisionPolicy,
)
