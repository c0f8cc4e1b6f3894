/*
 * Event marking the end of a network download, with its id and an optional exception tree that is
 * null when no failure is passed; the subclasses add the read content length and then a failure
 * id.
 */
package com.torronix.scan.eventmodel;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.torronix.scan.eventmodel.exception.ExceptionTree_1_0;

@GradleVersion(since = "3.5", until = "3.5")
@PluginVersion(since = "1.6", until = "1.13")
public class NetworkDownloadActivityFinished_1_0 implements EventData {

    public final long id;

    @Nullable
    public final ExceptionTree_1_0 failure;

    @JsonCreator
    public NetworkDownloadActivityFinished_1_0(long id, @Nullable ExceptionTree_1_0 failure) {
        this.id = id;
        this.failure = failure;
    }

}
