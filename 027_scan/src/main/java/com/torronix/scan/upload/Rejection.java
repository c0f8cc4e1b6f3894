package com.torronix.scan.upload;

import javax.annotation.Nullable;

/**
 * Why the server refused a scan: a reason this client knows, the text of one it does not, or
 * none; with the server's message when it gave one.
 */
public final class Rejection {

    public enum RejectionReason {
        AUTHENTICATION_REQUIRED, KEY_REJECTED, PERMISSION_DENIED, PROJECT_ACCESS_DENIED, PROJECT_ACCESS_REQUIRED, INVALID_PROJECT_ID
    }

    @Nullable
    public final RejectionReason reason;
    @Nullable
    public final String reasonText;
    @Nullable
    public final String message;

    private Rejection(@Nullable RejectionReason reason, @Nullable String reasonText, @Nullable String message) {
        this.reason = reason;
        this.reasonText = reasonText;
        this.message = message;
    }

    public static Rejection none() {
        return new Rejection(null, null, null);
    }

    public static Rejection withMessage(String message) {
        return new Rejection(null, null, message);
    }

    public static Rejection forReason(RejectionReason reason, @Nullable String message) {
        return new Rejection(reason, reason.name(), message);
    }

    public static Rejection forUnknownReason(String reasonText, @Nullable String message) {
        return new Rejection(null, reasonText, message);
    }

    @Override
    public String toString() {
        return (reasonText == null ? "" : reasonText + ": ") + (message == null ? "no message" : message);
    }
}
