/*
 * Supplies the name under which the settings extension is created, so builds configure it through
 * `figure { }`.
 */
package com.ralnenex.gradle.bootstrap

public const val FIGURE_SETTINGS_EXTENSION_NAME: String = "figure"
