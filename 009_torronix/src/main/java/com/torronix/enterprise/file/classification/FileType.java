/*
 * Four file categories: source, configuration, dependency and resource.
 */
package com.torronix.enterprise.file.classification;

public enum FileType {
    SOURCE,
    CONFIGURATION,
    DEPENDENCY,
    RESOURCE
}
