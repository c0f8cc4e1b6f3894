/*
 * Encodes a configuration-resolution event whose ten flags need a short header, followed by the
 * present value fields in bit order. Bits 5, 6 and 9 carry visible, transitive and
 * scriptlessProjectBuildScript with no body. The other seven bits guard an id, four strings, a
 * list of repository ids and an optional script application id. writeRepositoryIds produces the
 * list body that readList consumes on the way back.
 */
package com.torronix.scan.agent.serialization.scan.serializer.kryo;

import com.torronix.scan.agent.serialization.scan.serializer.ScanInput;
import com.torronix.scan.agent.serialization.scan.serializer.ScanOutput;
import com.torronix.scan.eventmodel.ConfigurationResolutionStarted_1_3;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ProjectBuildScriptCodec extends BaseEventSerializer {

    public ConfigurationResolutionStarted_1_3 readEvent(ScanInput i) {
        return readEvent(i, new ArrayList<>());
    }

    public void writeEvent(ConfigurationResolutionStarted_1_3 v, ScanOutput o) {
        writeEvent(v, o, new HashMap<>());
    }

    public static void writeEvent(ConfigurationResolutionStarted_1_3 ev, ScanOutput o, Map<String, Integer> ss) {
        // more than eight flags, so the header is written as a short
        short b = ValueWriter.writeShort(HeaderBits.packBits(ValueWriter.isNonZero(ev.id), ValueWriter.isNotNull(ev.buildPath), ValueWriter.isNotNull(ev.projectPath), ValueWriter.isNonEmpty(ev.configurationName), ValueWriter.isNotNull(ev.description), ValueWriter.isTrue(ev.visible), ValueWriter.isTrue(ev.transitive), ValueWriter.isNonEmpty(ev.repositoryIds), ValueWriter.isNotNull(ev.scriptApplicationId), ValueWriter.isTrue(ev.scriptlessProjectBuildScript)), o);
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
        // The writer jumps from bit 4 to bit 7 because bits 5 and 6 have no body; bit 9 likewise
        // has none, so nothing follows bit 8.
        if(HeaderBits.isBitClear(b, 7)) {
            writeRepositoryIds(ev.repositoryIds, o);
        }
        if(HeaderBits.isBitClear(b, 8)) {
            ValueWriter.writeLong(ev.scriptApplicationId, o);
        }
    }

    /**
     * Writes the element count as an int, then each id as a long in list order, so [3, 9] becomes
     * int 2, long 3, long 9; its only caller reaches it when bit 7 is clear.
     */
    private static void writeRepositoryIds(List<? extends Long> c, ScanOutput o) {
        ValueWriter.writeInt(c.size(), o);
        for (Long li : c) {
            ValueWriter.writeLong(li, o);
        }
    }

    public static ConfigurationResolutionStarted_1_3 readEvent(ScanInput i, List<String> ss) {
        short b = ValueReader.readShort(i);
        long id = HeaderBits.isBitClear(b, 0) ? ValueReader.readLong(i) : 0L;
        String buildPath = HeaderBits.isBitClear(b, 1) ? ValueReader.readString(i, ss) : null;
        String projectPath = HeaderBits.isBitClear(b, 2) ? ValueReader.readString(i, ss) : null;
        String configurationName = HeaderBits.isBitClear(b, 3) ? ValueReader.readString(i, ss) : "";
        String description = HeaderBits.isBitClear(b, 4) ? ValueReader.readString(i, ss) : null;
        boolean visible = HeaderBits.isBitClear(b, 5);
        boolean transitive = HeaderBits.isBitClear(b, 6);
        // An absent list reads as Collections.emptyList(), which is immutable, so adding to the
        // decoded list throws UnsupportedOperationException.
        List<Long> repositoryIds = HeaderBits.isBitClear(b, 7) ? ValueReader.readList(() -> ValueReader.readLong(i), i) : Collections.emptyList();
        // scriptApplicationId is dropped only when null, so a value of 0 is still written and read
        // back as 0.
        Long scriptApplicationId = HeaderBits.isBitClear(b, 8) ? ValueReader.readLong(i) : null;
        boolean scriptlessProjectBuildScript = HeaderBits.isBitClear(b, 9);
        return new ConfigurationResolutionStarted_1_3(id, buildPath, projectPath, configurationName, description, visible, transitive, repositoryIds, scriptApplicationId, scriptlessProjectBuildScript);
    }

    @Override
    public void write(Object v, ScanOutput o) {
        writeEvent((ConfigurationResolutionStarted_1_3) v, o);
    }

    @Override
    public Object read(ScanInput i) {
        return readEvent(i);
    }
}
