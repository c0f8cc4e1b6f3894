package com.torronix.enterprise.testacceleration.client.remote;

import com.torronix.enterprise.testacceleration.client.output.OutputHandlerListener;

/**
 * The output handler listener of one test task, for the output fragments its remote agents send
 * back.
 */
public final class RemoteOutputFragmentsListener implements OutputHandlerListener {
}
