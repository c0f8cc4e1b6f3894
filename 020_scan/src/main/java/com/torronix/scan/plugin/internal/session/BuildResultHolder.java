/*
 * Supplies the BuildScanHandle for the current build on request.
 */
package com.torronix.scan.plugin.internal.session;

public interface BuildResultHolder {
    BuildScanHandle get();
}
