/*
 * Sends an event stream to the server and returns the resulting scan data.
 */
package com.torronix.scan.plugin.internal.publish;

import com.torronix.scan.plugin.internal.capture.BuildScanData;
import com.torronix.scan.plugin.internal.event.EventStream;

interface Uploader {
    BuildScanData upload(EventStream backingFile);
}
