package com.torronix.enterprise.agent.checkin;

/**
 * The check-in gave no usable cache configuration; the build cache then uses the server itself.
 */
public final class CacheConfigException extends Exception {

    private final CheckInResult checkInResult;

    public CacheConfigException(String message, CheckInResult checkInResult, Throwable cause) {
        super(message, cause);
        this.checkInResult = checkInResult;
    }

    public CheckInResult getCheckInResult() {
        return checkInResult;
    }
}
