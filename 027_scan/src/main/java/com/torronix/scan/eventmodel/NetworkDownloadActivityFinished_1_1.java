/*
 * Adds readContentLength to the download-finished event and forwards id and the nullable failure
 * tree to the parent. The constructor takes readContentLength before failure, an order that
 * differs from the field layout.
 */
package com.torronix.scan.eventmodel;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.torronix.scan.eventmodel.exception.ExceptionTree_1_0;

@GradleVersion(since = "4.0")
@PluginVersion(since = "1.8", until = "1.13")
public class NetworkDownloadActivityFinished_1_1 extends NetworkDownloadActivityFinished_1_0 {

    public final long readContentLength;

    @JsonCreator
    public NetworkDownloadActivityFinished_1_1(long id, long readContentLength, @Nullable ExceptionTree_1_0 failure) {
        super(id, failure);
        this.readContentLength = readContentLength;
    }

}
