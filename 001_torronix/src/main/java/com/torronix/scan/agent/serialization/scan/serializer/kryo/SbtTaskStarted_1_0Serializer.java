/*
 * Writes a task-started event as two longs, task id then thread id, with no flags byte because
 * neither field is optional. read takes them back in that order, since Java evaluates constructor
 * arguments left to right.
 */
package com.torronix.scan.agent.serialization.scan.serializer.kryo;

import com.torronix.scan.agent.serialization.scan.serializer.EventOutput;
import com.torronix.scan.agent.serialization.scan.serializer.ScanInput;
import com.torronix.scan.eventmodel.sbt.task.SbtTaskStarted_1_0;

public class SbtTaskStarted_1_0Serializer extends AbstractKryoSerializer<SbtTaskStarted_1_0> {

    @Override
    public void serialize(SbtTaskStarted_1_0 value, EventOutput out) {
        FieldWriter.write(value.taskId, out);
        FieldWriter.write(value.threadId, out);
    }

    @Override
    public SbtTaskStarted_1_0 read(ScanInput in) {
        return new SbtTaskStarted_1_0(FieldReader.readLongValue(in), FieldReader.readLongValue(in));
    }
}
