package com.ralnenex.gradle.versioncatalog.model

/** An alias that several distinct modules (or plugin ids) were given; none of them is kept. */
data class AliasCollision(val alias: String, val candidates: List<String>)

data class CollisionReport(val collisions: List<AliasCollision>)
