/*
 * Writes a test-case failure as two longs, the test case id then the exception id, with no flags
 * byte. read depends on Java's left-to-right argument evaluation to take them back in the same
 * order.
 */
package com.torronix.scan.agent.serialization.scan.serializer.kryo;

import com.torronix.scan.agent.serialization.scan.serializer.EventOutput;
import com.torronix.scan.agent.serialization.scan.serializer.ScanInput;
import com.torronix.scan.eventmodel.sbt.test.SbtTestCaseFailure_1_0;

public class SbtTestCaseFailure_1_0Serializer extends AbstractKryoSerializer<SbtTestCaseFailure_1_0> {

    @Override
    public void serialize(SbtTestCaseFailure_1_0 value, EventOutput out) {
        FieldWriter.write(value.id, out);
        FieldWriter.write(value.exceptionId, out);
    }

    @Override
    public SbtTestCaseFailure_1_0 read(ScanInput in) {
        return new SbtTestCaseFailure_1_0(FieldReader.readLongValue(in), FieldReader.readLongValue(in));
    }
}
