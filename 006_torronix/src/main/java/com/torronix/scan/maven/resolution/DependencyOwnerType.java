/*
 * Two dependency owner kinds, PROJECT and PLUGIN, held by DependencyDownloadOwnerRef.type.
 */
package com.torronix.scan.maven.resolution;

import com.torronix.scan.buildevent.MavenExtensionEventData;

@MavenExtensionEventData(version = "1.9")
public enum DependencyOwnerType {
    @MavenExtensionEventData(version = "1.9")
    PROJECT,
    @MavenExtensionEventData(version = "1.9")
    PLUGIN,
}
