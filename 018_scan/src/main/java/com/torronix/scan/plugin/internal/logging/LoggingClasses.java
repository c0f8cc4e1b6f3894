/*
 * Loads Gradle's logging classes by simple name from the class loader of the Gradle object,
 * picking the package layout by Gradle version. From 2.14 on, names resolve under
 * org.gradle.internal.logging with text and events subpackages. Before 2.14 they resolve under
 * org.gradle.logging, where internal and events classes share its internal subpackage. Callers get
 * Class objects for reflective use, and a class that cannot be found becomes a BuildScanException.
 */
package com.torronix.scan.plugin.internal.logging;

import com.torronix.scan.plugin.BuildScanException;
import com.torronix.scan.plugin.internal.version.GradleVersion2;
import com.torronix.scan.plugin.internal.version.GradleVersions;

import org.gradle.api.invocation.Gradle;

/**
 * Provides access to the classes used by Gradle's logging infrastructure.
 */
public final class LoggingClasses {

    private final ClassLoader classLoader;
    private final boolean newLogging;
    private final String loggingPrefix;

    private LoggingClasses(ClassLoader classLoader, GradleVersion2 gradleVersion) {
        this.classLoader = classLoader;
        newLogging = (gradleVersion.isAtLeast(GradleVersions.GRADLE_2_14));
        loggingPrefix = newLogging ? "org.gradle.internal.logging" : "org.gradle.logging";
    }

    public static LoggingClasses forGradle(Gradle gradle, GradleVersion2 gradleVersion) {
        ClassLoader pluginClassLoader = gradle.getClass().getClassLoader();
        return new LoggingClasses(pluginClassLoader, gradleVersion);
    }

    public final Class<?> internalClass(String name) {
        String qualifiedName = newLogging ? loggingPrefix + "." + name : loggingPrefix + ".internal." + name;
        return loadLoggingClass(qualifiedName);
    }

    public final Class<?> textClass(String name) {
        // For example, textClass("StyledTextOutput") resolves to
        // org.gradle.internal.logging.text.StyledTextOutput on 2.14 or later, and to
        // org.gradle.logging.StyledTextOutput before that.
        String qualifiedName = newLogging ? loggingPrefix + ".text." + name : loggingPrefix + "." + name;
        return loadLoggingClass(qualifiedName);
    }

    public final Class<?> eventsClass(String name) {
        String qualifiedName = newLogging ? loggingPrefix + ".events." + name : loggingPrefix + ".internal." + name;
        return loadLoggingClass(qualifiedName);
    }

    private Class<?> loadLoggingClass(String className) {
        try {
            return classLoader.loadClass(className);
        } catch (ClassNotFoundException e) {
            // The ClassNotFoundException is not attached as a cause; only the qualified name
            // reaches the message.
            throw new BuildScanException("Could not load logging class: " + className);
        }
    }

}
