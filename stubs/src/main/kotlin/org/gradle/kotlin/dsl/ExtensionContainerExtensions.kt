// Stand-in for Gradle's kotlin-dsl extension functions (gradle-kotlin-dsl, which no registry serves):
// only the forms the parts call, `ExtensionContainer.create<T>(name)` and `ExtensionAware.the<T>()`,
// handing on to Gradle's own ExtensionContainer.
package org.gradle.kotlin.dsl

import org.gradle.api.plugins.ExtensionAware
import org.gradle.api.plugins.ExtensionContainer

/** Creates the extension [T] under [name], constructed with [constructionArguments]. */
inline fun <reified T : Any> ExtensionContainer.create(name: String, vararg constructionArguments: Any): T =
    create(name, T::class.java, *constructionArguments)

/** Returns the extension of type [T]; fails when there is none. */
inline fun <reified T : Any> ExtensionAware.the(): T =
    extensions.getByType(T::class.java)
