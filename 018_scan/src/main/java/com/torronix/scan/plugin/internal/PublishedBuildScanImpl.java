/*
 * Immutable id and URI of a published scan, made only through create. create parses the URL with
 * URI.create, so it throws IllegalArgumentException for an invalid string and NullPointerException
 * for null.
 */
package com.torronix.scan.plugin.internal;

import com.torronix.scan.plugin.PublishedBuildScan;

import java.net.URI;

public final class PublishedBuildScanImpl implements PublishedBuildScan {

  private final String buildScanId;
  private final URI buildScanUri;

  private PublishedBuildScanImpl(String buildScanId, URI url) {
    this.buildScanId = buildScanId;
    this.buildScanUri = url;
  }

  @Override
  public String getBuildScanId() {
    return buildScanId;
  }

  @Override
  public URI getBuildScanUri() {
    return buildScanUri;
  }

  public static PublishedBuildScan create(String buildScanId, String url) {
    return new PublishedBuildScanImpl(buildScanId, URI.create(url));
  }
}
