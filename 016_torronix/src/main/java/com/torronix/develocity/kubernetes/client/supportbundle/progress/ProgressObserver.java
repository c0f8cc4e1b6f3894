package com.torronix.develocity.kubernetes.client.supportbundle.progress;

/**
 * Follows the progress of a support bundle generation.
 */
public interface ProgressObserver {

    void actionsPlanned(int count);

    void actionStarted();

    void actionDescription(String description);
}
