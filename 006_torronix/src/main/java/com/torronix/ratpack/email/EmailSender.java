package com.torronix.ratpack.email;

import com.torronix.ratpack.concurrency.Forks;

import java.util.Collections;
import java.util.Map;

import org.slf4j.Logger;

import ratpack.exec.Operation;

public interface EmailSender {

    /**
     * Sends the provided email.
     *
     * @param descriptor the description of the email to be sent.
     */
    Operation send(EmailDescriptor descriptor);

    /**
     * Is the email sender ready to send emails
     *
     * @return true if the email sender can be used to send emails
     */
    default boolean isEnabled() {
        return true;
    }

    /**
     * Provides extra details about the email sender
     *
     * @return a map of key-value pairs
     */
    default Map<String, String> getDetails() {
        return Collections.emptyMap();
    }

    /**
     * Logs before sending. The log line uses describe, so the body never appears in it.
     */
    default Operation sendOperation(EmailDescriptor emailDescriptor, Logger logger) {
        return Operation.of(() -> logger.info("Sending email: " + emailDescriptor.describe()))
            .next(() -> this.send(emailDescriptor).then());
    }

    /**
     * Runs sendOperation in its own forked execution rather than in the caller's.
     */
    default void sendInBackground(EmailDescriptor emailDescriptor, Logger logger) {
        Forks.fork(EmailSender.class, "Send email").start(this.sendOperation(emailDescriptor, logger));
    }
}
