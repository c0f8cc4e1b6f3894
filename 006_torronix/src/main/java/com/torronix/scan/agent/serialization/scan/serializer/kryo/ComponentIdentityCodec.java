/*
 * Serializes the ComponentIdentity hierarchy polymorphically: an int tag naming the concrete class
 * is written first, then that class's own field serializer runs. The tag is the class's position
 * in ComponentIdentityTypes.TYPES, and both switch statements hard-code the same
 * position-to-serializer mapping, so TYPES, write and read must stay aligned. Inserting or
 * reordering a type there changes what stored tags decode to. The visitedStrings map on write and
 * list on read are passed to every field serializer, so strings are shared across the whole
 * identity.
 */
package com.torronix.scan.agent.serialization.scan.serializer.kryo;

import com.torronix.scan.agent.serialization.scan.serializer.ScanInput;
import com.torronix.scan.agent.serialization.scan.serializer.ScanOutput;
import com.torronix.scan.eventmodel.dependencies.ComponentIdentity;
import com.torronix.scan.eventmodel.dependencies.ModuleComponentIdentity_1_0;
import com.torronix.scan.eventmodel.dependencies.ModuleComponentIdentity_1_1;
import com.torronix.scan.eventmodel.dependencies.ModuleComponentIdentity_1_2;
import com.torronix.scan.eventmodel.dependencies.ProjectComponentIdentity_1_0;
import com.torronix.scan.eventmodel.dependencies.ProjectComponentIdentity_1_1;
import com.torronix.scan.eventmodel.dependencies.ProjectComponentIdentity_1_2;
import com.torronix.scan.eventmodel.dependencies.ProjectComponentIdentity_1_3;
import com.torronix.scan.eventmodel.dependencies.UnknownTypeComponentIdentity_1_0;
import com.torronix.scan.eventmodel.dependencies.UnknownTypeComponentIdentity_1_1;
import com.torronix.scan.eventmodel.dependencies.UnknownTypeComponentIdentity_1_2;
import java.util.List;
import java.util.Map;

import static com.torronix.scan.agent.serialization.scan.serializer.kryo.ValueWriter.writeInt;

final class ComponentIdentityCodec {

    /**
     * Writes the tag, then dispatches on it; the cast in each case holds because the tag was
     * derived from the exact runtime class.
     */
    static void write(ComponentIdentity event, ScanOutput out, Map<String, Integer> visitedStrings) {
        // the position of the concrete class in the known type list selects its serializer
        int instanceIndex = ComponentIdentityTypes.TYPES.indexOf(event.getClass());
        // The tag goes out before the switch, so for an index of -1 it is already in the output
        // when the default branch throws.
        writeInt(instanceIndex, out);

        // Case numbers must equal the TYPES positions of the classes they cast to; for example, a
        // ModuleComponentIdentity_1_2 at position 2 goes to ModuleVariantSerializer.
        switch (instanceIndex) {
            case 0:
                ModuleCoordinatesSerializer.writeFields((ModuleComponentIdentity_1_0) event, out, visitedStrings);
                break;
            case 1:
                ModuleVersionIdSerializer.writeFields((ModuleComponentIdentity_1_1) event, out, visitedStrings);
                break;
            case 2:
                ModuleVariantSerializer.writeFields((ModuleComponentIdentity_1_2) event, out, visitedStrings);
                break;
            case 3:
                ProjectPathEventIo.writeProjectPathEvent((ProjectComponentIdentity_1_0) event, out, visitedStrings);
                break;
            case 4:
                BuildProjectEventIo.writeBuildProjectEvent((ProjectComponentIdentity_1_1) event, out, visitedStrings);
                break;
            case 5:
                VariantEventIo.writeVariantEvent((ProjectComponentIdentity_1_2) event, out, visitedStrings);
                break;
            case 6:
                VariantIndexEventIo.writeVariantIndexEvent((ProjectComponentIdentity_1_3) event, out, visitedStrings);
                break;
            case 7:
                DisplayDescriptorSerializer.writeFields((UnknownTypeComponentIdentity_1_0) event, out, visitedStrings);
                break;
            case 8:
                VariantDescriptorSerializer.writeFields((UnknownTypeComponentIdentity_1_1) event, out, visitedStrings);
                break;
            case 9:
                IndexedDescriptorSerializer.writeFields((UnknownTypeComponentIdentity_1_2) event, out, visitedStrings);
                break;
            default:
                throw new IllegalStateException("Unexpected value: " + instanceIndex);
        }
    }

    /**
     * Reads the tag and delegates to the matching reader, which must consume exactly the bytes its
     * writer produced; any tag outside 0 to 9 throws IllegalStateException.
     */
    static ComponentIdentity read(ScanInput in, List<String> visitedStrings) {
        int instanceIndex = ValueReader.readInt(in);
        switch (instanceIndex) {
            case 0:
                return ModuleCoordinatesSerializer.readFields(in, visitedStrings);
            case 1:
                return ModuleVersionIdSerializer.readFields(in, visitedStrings);
            case 2:
                return ModuleVariantSerializer.readFields(in, visitedStrings);
            case 3:
                return ProjectPathEventIo.readProjectPathEvent(in, visitedStrings);
            case 4:
                return BuildProjectEventIo.readBuildProjectEvent(in, visitedStrings);
            case 5:
                return VariantEventIo.readVariantEvent(in, visitedStrings);
            case 6:
                return VariantIndexEventIo.readVariantIndexEvent(in, visitedStrings);
            case 7:
                return DisplayDescriptorSerializer.readFields(in, visitedStrings);
            case 8:
                return VariantDescriptorSerializer.readFields(in, visitedStrings);
            case 9:
                return IndexedDescriptorSerializer.readFields(in, visitedStrings);
            default:
                throw new IllegalStateException("Unexpected value: " + instanceIndex);
        }
    }

}
