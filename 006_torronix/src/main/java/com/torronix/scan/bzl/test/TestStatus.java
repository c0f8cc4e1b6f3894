/*
 * Declares a two-value status, SUCCESS or FAILED, and tags both the type and each constant with
 * version 1.0.
 */
package com.torronix.scan.bzl.test;

import com.torronix.scan.model.bzl.ApiVersion;

@ApiVersion(
    version = "1.0"
)
public enum TestStatus {
    @ApiVersion(
        version = "1.0"
    )
    SUCCESS,
    @ApiVersion(
        version = "1.0"
    )
    FAILED;
}
