/*
 * Unchecked exception for an upload that failed, carrying both a message and the underlying cause.
 */
package com.torronix.enterprise.testacceleration.client.executor.remote;

public class FileUploadException extends RuntimeException {

    public FileUploadException(String message, Throwable cause) {
        super(message, cause);
    }

}
