/*
 * Encodes a configuration-resolution event carrying an id, three paths and names, a description,
 * two booleans and a list of repository ids. It uses one header byte whose eight flags fill it
 * exactly. Bits 0 to 4 and 7 guard value fields written in that order; bits 5 and 6 hold visible
 * and transitive directly.
 */
package com.torronix.scan.agent.serialization.scan.serializer.kryo;

import com.torronix.scan.agent.serialization.scan.serializer.ScanInput;
import com.torronix.scan.agent.serialization.scan.serializer.ScanOutput;
import com.torronix.scan.eventmodel.ConfigurationResolutionStarted_1_2;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ResolvedDependencyConfigurationCodec extends BaseEventSerializer {

    public ConfigurationResolutionStarted_1_2 readEvent(ScanInput i) {
        return readEvent(i, new ArrayList<>());
    }

    public void writeEvent(ConfigurationResolutionStarted_1_2 v, ScanOutput o) {
        writeEvent(v, o, new HashMap<>());
    }

    /**
     * Eight flags use every bit of the byte header written here; a ninth flag would not fit, which
     * is why the ten-flag ProjectBuildScriptCodec writes a short instead.
     */
    public static void writeEvent(ConfigurationResolutionStarted_1_2 ev, ScanOutput o, Map<String, Integer> ss) {
        // header bits record which fields follow; the boolean fields live in the header only
        byte b = ValueWriter.writeByte(HeaderBits.packBits(ValueWriter.isNonZero(ev.id), ValueWriter.isNotNull(ev.buildPath), ValueWriter.isNotNull(ev.projectPath), ValueWriter.isNonEmpty(ev.configurationName), ValueWriter.isNotNull(ev.description), ValueWriter.isTrue(ev.visible), ValueWriter.isTrue(ev.transitive), ValueWriter.isNonEmpty(ev.repositoryIds)), o);
        if(HeaderBits.isBitClear(b, 0)) {
            ValueWriter.writeLong(ev.id, o);
        }
        if(HeaderBits.isBitClear(b, 1)) {
            ValueWriter.writeString(ev.buildPath, o, ss);
        }
        if(HeaderBits.isBitClear(b, 2)) {
            ValueWriter.writeString(ev.projectPath, o, ss);
        }
        if(HeaderBits.isBitClear(b, 3)) {
            ValueWriter.writeString(ev.configurationName, o, ss);
        }
        if(HeaderBits.isBitClear(b, 4)) {
            ValueWriter.writeString(ev.description, o, ss);
        }
        // repositoryIds is written only when non-empty, so an empty list costs no bytes after the
        // header.
        if(HeaderBits.isBitClear(b, 7)) {
            writeRepositoryIds(ev.repositoryIds, o);
        }
    }

    /**
     * Writes the size as an int and then each element with writeLong in iteration order, so [4, 4]
     * becomes int 2, long 4, long 4 and duplicates are kept.
     */
    private static void writeRepositoryIds(List<? extends Long> c, ScanOutput o) {
        ValueWriter.writeInt(c.size(), o);
        for (Long li : c) {
            ValueWriter.writeLong(li, o);
        }
    }

    public static ConfigurationResolutionStarted_1_2 readEvent(ScanInput i, List<String> ss) {
        byte b = ValueReader.readByte(i);
        long id = HeaderBits.isBitClear(b, 0) ? ValueReader.readLong(i) : 0L;
        String buildPath = HeaderBits.isBitClear(b, 1) ? ValueReader.readString(i, ss) : null;
        String projectPath = HeaderBits.isBitClear(b, 2) ? ValueReader.readString(i, ss) : null;
        // Each string defaults the way the writer's test dropped it: null where isNotNull was
        // used, "" for configurationName.
        String configurationName = HeaderBits.isBitClear(b, 3) ? ValueReader.readString(i, ss) : "";
        String description = HeaderBits.isBitClear(b, 4) ? ValueReader.readString(i, ss) : null;
        boolean visible = HeaderBits.isBitClear(b, 5);
        boolean transitive = HeaderBits.isBitClear(b, 6);
        // readList receives a lambda that reads one long per element, mirroring the writeLong
        // calls in writeRepositoryIds.
        List<Long> repositoryIds = HeaderBits.isBitClear(b, 7) ? ValueReader.readList(() -> ValueReader.readLong(i), i) : Collections.emptyList();
        return new ConfigurationResolutionStarted_1_2(id, buildPath, projectPath, configurationName, description, visible, transitive, repositoryIds);
    }

    @Override
    public void write(Object v, ScanOutput o) {
        writeEvent((ConfigurationResolutionStarted_1_2) v, o);
    }

    @Override
    public Object read(ScanInput i) {
        return readEvent(i);
    }
}
