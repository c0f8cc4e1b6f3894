package com.ralnenex.gradle.bomcatalog.plugin

/**
 * What happens when several BOM entries get one alias. The colliding entries are left out of the
 * catalog under every policy; WARN also logs a warning, FAIL fails the build.
 */
enum class CollisionPolicy { EXCLUDE, WARN, FAIL }
