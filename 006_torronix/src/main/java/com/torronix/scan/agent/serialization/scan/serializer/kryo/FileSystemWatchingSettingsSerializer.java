/*
 * Carries the file-system-watching setting as one boolean with no header, so write and read must
 * each handle exactly one boolean.
 */
package com.torronix.scan.agent.serialization.scan.serializer.kryo;

import com.torronix.scan.agent.serialization.scan.serializer.ScanInput;
import com.torronix.scan.agent.serialization.scan.serializer.ScanOutput;
import com.torronix.scan.eventmodel.FileSystemWatchingSettings_1_0;

/**
 * Writes the one flag as a boolean.
 */
public class FileSystemWatchingSettingsSerializer extends BaseEventSerializer {

    @Override
    public void write(Object value, ScanOutput out) {
        SerializationHelper.writeBoolean(((FileSystemWatchingSettings_1_0) value).fileSystemWatching, out);
    }

    @Override
    public Object read(ScanInput in) {
        // No header byte comes before the flag, unlike the events with nullable fields.
        return new FileSystemWatchingSettings_1_0(ValueReader.readBoolean(in));
    }
}
