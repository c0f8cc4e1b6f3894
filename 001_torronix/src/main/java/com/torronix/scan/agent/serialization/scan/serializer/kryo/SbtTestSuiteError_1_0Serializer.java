/*
 * Writes a test suite error as two longs, the suite id then the exception id, with no flags byte.
 * read takes them in that order because Java evaluates constructor arguments left to right.
 */
package com.torronix.scan.agent.serialization.scan.serializer.kryo;

import com.torronix.scan.agent.serialization.scan.serializer.EventOutput;
import com.torronix.scan.agent.serialization.scan.serializer.ScanInput;
import com.torronix.scan.eventmodel.sbt.test.SbtTestSuiteError_1_0;

public class SbtTestSuiteError_1_0Serializer extends AbstractKryoSerializer<SbtTestSuiteError_1_0> {

    @Override
    public void serialize(SbtTestSuiteError_1_0 value, EventOutput out) {
        FieldWriter.write(value.id, out);
        FieldWriter.write(value.exceptionId, out);
    }

    @Override
    public SbtTestSuiteError_1_0 read(ScanInput in) {
        return new SbtTestSuiteError_1_0(FieldReader.readLongValue(in), FieldReader.readLongValue(in));
    }
}
