package com.torronix.ratpack.email;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import ratpack.exec.Operation;

/**
 * The sender when no mail service is enabled: it sends nothing and says so in the log.
 */
final class NoopEmailSender implements EmailSender {

    private static final Logger LOG = LoggerFactory.getLogger(NoopEmailSender.class);

    @Override
    public Operation send(EmailDescriptor descriptor) {
        return Operation.of(() -> LOG.warn("No email sender is enabled, not sending: {}", descriptor.describe()));
    }

    @Override
    public boolean isEnabled() {
        return false;
    }
}
