/*
 * Wraps a test event listener. Before forwarding a test selection failure to it, it rebuilds the
 * failure by converting it to a FailureMessage and back to a Throwable.
 */
package com.torronix.scan.plugin.internal.service;

import com.torronix.enterprise.gradleplugin.testacceleration.internal.reporting.FailureConverter;
import com.torronix.enterprise.testdistribution.launcher.protocol.message.FailureMessage;
import com.torronix.scan.plugin.internal.capture.test.ForwardingTestListener;
import com.torronix.scan.plugin.internal.testreporting.TestEventListener;

import java.util.Optional;

import org.gradle.internal.serialize.PlaceholderAssertionError;
import org.gradle.internal.serialize.PlaceholderException;

public class SerializableFailureTestListener extends ForwardingTestListener {
    public SerializableFailureTestListener(TestEventListener delegate) {
        super(delegate);
    }

    @Override
    public void onTestSelectionFinishedWithFailure(String buildPath, String taskPath, long taskId, String failureType, Throwable failure, Optional<String> selectionProfile) {
        // Null failures, and failures already of Gradle's placeholder exception or placeholder
        // assertion error types, are forwarded as they are.
        boolean shouldConvertFailure = failure != null && !(failure instanceof PlaceholderException) && !(failure instanceof PlaceholderAssertionError);
        if (shouldConvertFailure) {
            FailureMessage converted = FailureMessage.from(failure);
            failure = FailureConverter.toThrowable(converted);
        }

        // The delegate receives the converted failure when one was made, with all other arguments
        // unchanged.
        super.onTestSelectionFinishedWithFailure(buildPath, taskPath, taskId, failureType, failure, selectionProfile);
    }
}
