package com.torronix.scan.plugin;

import java.net.URI;

/**
 * A scan the server accepted, handed to the buildScanPublished actions.
 */
public interface PublishedBuildScan {

    String getBuildScanId();

    URI getBuildScanUri();
}
