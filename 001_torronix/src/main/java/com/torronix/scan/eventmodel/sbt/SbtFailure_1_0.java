/*
 * Immutable Reportable failure record. taskId and exceptionId are boxed Long, so either can be
 * null, and so can the message.
 */
package com.torronix.scan.eventmodel.sbt;

import com.torronix.scan.model.Reportable;

public final class SbtFailure_1_0 implements Reportable {

    public final Long taskId;
    public final String message;
    public final Long exceptionId;

    public SbtFailure_1_0(Long taskId, String message, Long exceptionId) {
        this.taskId = taskId;
        this.message = message;
        this.exceptionId = exceptionId;
    }
}
