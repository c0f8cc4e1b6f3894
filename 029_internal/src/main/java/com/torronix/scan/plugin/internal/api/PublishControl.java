package com.torronix.scan.plugin.internal.api;

/**
 * Allows a caller to provide instructions about publishing.
 */
public interface PublishControl {

    /**
     * Requests publication to not take place.
     */
    void disable();

    /**
     * Requests publication to not take place and display the given message as the reason.
     */
    void disableWithMessage(String message);

    /**
     * Requests publication to take place.
     */
    void alwaysPublish();

    /**
     * Requests publication to take place on failure.
     */
    void publishOnFailure();

    /**
     * Requests publication to not take place.
     */
    void suppressPublish();

    /**
     * Requests that authentication must be present before publication can take place.
     */
    void requireAuthentication();

    /**
     * Returns whether an explicit request has been made to not publish.
     */
    boolean isDisabled();

    /**
     * Returns whether publish should take place given the supplied information.
     */
    boolean shouldPublish(boolean buildFailed);

    /**
     * Returns the failure message that was set when disabled (via disableWithMessage).
     */
    String getFailureMessage();

}
