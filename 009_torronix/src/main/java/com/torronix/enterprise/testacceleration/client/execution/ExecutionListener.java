/*
 * Callbacks for the course of a test session: its start with the launching command, each task as
 * it starts, finishes or is cancelled, and the final outcome.
 */
package com.torronix.enterprise.testacceleration.client.execution;

import com.torronix.enterprise.testacceleration.client.model.TestSession;
import com.torronix.enterprise.testdistribution.launcher.protocol.message.StartSessionCommand;

public interface ExecutionListener {
    void onSessionBegin(StartSessionCommand cmd, TestSession session);

    void onExecutionOutcome(ExecutionOutcome outcome);

    void onTaskStarted(ExecutionProgressEvent execution);

    void onTaskFinished(ExecutionProgressEvent execution);

    void onTaskCancelled(ExecutionProgressEvent execution);

}
