package com.torronix.enterprise.gradleplugin.internal.extension;

import com.torronix.scan.plugin.BuildScanExtension;

import org.gradle.api.Action;

/**
 * The {@code buildScan} block as the plugin wraps it: publication errors with their kind, and a
 * second server the scan is also published to.
 */
public interface BuildScanExtensionInternal extends BuildScanExtension {

    void onErrorInternal(Action<BuildScanError> action);

    DualPublish getDualPublish();

    void dualPublish(Action<? super DualPublish> action);

    /**
     * A failed publication: its message.
     */
    interface BuildScanError {
        String getMessage();
    }

    interface DualPublish {
        String getServer();

        void setServer(String server);

        String getProjectId();

        void setProjectId(String projectId);

        boolean getAllowUntrustedServer();

        void setAllowUntrustedServer(boolean allow);

        void setAccessKey(String accessKey);

        String getAccessKey();

        void setQuiet(boolean quiet);

        boolean getQuiet();

        void setQuietOnError(boolean quietOnError);

        boolean getQuietOnError();

        void setInheritPublishConditions(boolean inheritPublishConditions);

        boolean getInheritPublishConditions();

        void publishAlways();

        void publishOnFailure();

        void publishIfAuthenticated();

        void warnIfMissingAuthenticationRequired();
    }
}
