package com.torronix.scan.plugin.internal.operations;

/**
 * A listener failed on a build operation notification; the message names the notification and
 * the operation's details type.
 */
public final class OperationNotificationException extends RuntimeException {

    public OperationNotificationException(String notification, BuildOperationNotifier.OperationContext operation, Throwable cause) {
        super("Failed to process " + notification + " of " + operation.getDetails().getClass().getName(), cause);
    }
}
