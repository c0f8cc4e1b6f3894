package com.torronix.scan.plugin.internal;

/**
 * What the buildScanPublishPrevious task runs.
 */
public interface PublishPreviousAction {

    void run();
}
