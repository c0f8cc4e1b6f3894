/*
 * Gives Kotlin DSL settings scripts typed access to the gradleEnterprise extension, as a property
 * and as a configuration block; both cast Settings to ExtensionAware to reach its extension
 * container.
 */
package org.gradle.kotlin.dsl

import com.torronix.enterprise.gradleplugin.GradleEnterpriseExtension
import org.gradle.api.initialization.Settings
import org.gradle.api.plugins.ExtensionAware

/**
 * The getter finds the extension by its type, while the configuring function finds it by the name
 * "gradleEnterprise".
 */
val Settings.`gradleEnterprise`: com.torronix.enterprise.gradleplugin.GradleEnterpriseExtension
    get() = (this as ExtensionAware).the<com.torronix.enterprise.gradleplugin.GradleEnterpriseExtension>()

/**
    * Configures the [gradleEnterprise][com.torronix.enterprise.gradleplugin.GradleEnterpriseExtension] extension.
    */
fun Settings.`gradleEnterprise`(configure: com.torronix.enterprise.gradleplugin.GradleEnterpriseExtension.() -> Unit): Unit =
    (this as ExtensionAware).extensions.configure("gradleEnterprise", configure)
