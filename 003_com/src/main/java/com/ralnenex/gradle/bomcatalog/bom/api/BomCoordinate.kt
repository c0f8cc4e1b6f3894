package com.ralnenex.gradle.bomcatalog.bom.api

/** The `group:artifact:version` of a Maven BOM (or of any POM it refers to). */
data class BomCoordinate(val group: String, val artifact: String, val version: String) {

    /** The `group:artifact:version` notation, as [parse] reads it. */
    val notation: String get() = "$group:$artifact:$version"

    override fun toString(): String = notation

    companion object {
        fun parse(notation: String): BomCoordinate {
            val parts = notation.trim().split(':')
            require(parts.size == 3 && parts.all(String::isNotBlank)) {
                "'$notation' is not a group:artifact:version coordinate."
            }
            return BomCoordinate(parts[0].trim(), parts[1].trim(), parts[2].trim())
        }
    }
}
