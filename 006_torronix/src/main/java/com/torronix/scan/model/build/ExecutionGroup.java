package com.torronix.scan.model.build;

import com.torronix.scan.model.Reportable;
import com.torronix.scan.model.build.execution.ExecutionTiming;
import com.torronix.scan.model.build.execution.ParticipantRecord;

import java.util.List;

/**
 * Event data holder, as its serializer reads and writes it.
 */
public final class ExecutionGroup implements Reportable {

    public final List<ParticipantRecord> participants;
    public final List<ExecutionTiming> executions;

    public ExecutionGroup(List<ParticipantRecord> participants, List<ExecutionTiming> executions) {
        this.participants = participants;
        this.executions = executions;
    }

    @Override
    public String toString() {
        return "ExecutionGroup{" + "participants=" + participants + ", executions=" + executions + "}";
    }
}
