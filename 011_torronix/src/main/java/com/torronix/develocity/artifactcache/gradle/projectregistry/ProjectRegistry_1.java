package com.torronix.develocity.artifactcache.gradle.projectregistry;

import com.torronix.obfuscation.KeepNameAndProperties;
import com.torronix.scan.plugin.internal.dep.com.fasterxml.jackson.annotation.JsonPropertyOrder;

import java.util.Set;

/**
 * One build's entry in the project registry: the workspace root and the root project directories
 * of its included builds.
 */
@KeepNameAndProperties
@JsonPropertyOrder({"workspaceRoot", "projectPaths"})
public interface ProjectRegistry_1 {

    String getWorkspaceRoot();

    Set<String> getProjectPaths();

}
