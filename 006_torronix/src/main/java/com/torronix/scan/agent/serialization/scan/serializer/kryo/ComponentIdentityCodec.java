package com.torronix.scan.agent.serialization.scan.serializer.kryo;

import com.torronix.scan.agent.serialization.scan.serializer.ScanInput;
import com.torronix.scan.agent.serialization.scan.serializer.ScanOutput;
import com.torronix.scan.eventmodel.build.dependency.BuildProject;
import com.torronix.scan.eventmodel.build.dependency.ComponentIdentity;
import com.torronix.scan.eventmodel.build.dependency.DisplayDescriptor;
import com.torronix.scan.eventmodel.build.dependency.IndexedDescriptor;
import com.torronix.scan.eventmodel.build.dependency.ModuleCoordinates;
import com.torronix.scan.eventmodel.build.dependency.ModuleVariant;
import com.torronix.scan.eventmodel.build.dependency.ModuleVersionId;
import com.torronix.scan.eventmodel.build.dependency.ProjectPath;
import com.torronix.scan.eventmodel.build.dependency.Variant;
import com.torronix.scan.eventmodel.build.dependency.VariantDescriptor;
import com.torronix.scan.eventmodel.build.dependency.VariantIndex;
import java.util.List;
import java.util.Map;

import static com.torronix.scan.agent.serialization.scan.serializer.kryo.ValueWriter.writeInt;

/**
 * Writes an identity as an int type index followed by that type's own fields. There is no header
 * byte, so the identity is always written and cannot be null here.
 */
final class ComponentIdentityCodec {

    static void write(ComponentIdentity event, ScanOutput out, Map<String, Integer> visitedStrings) {
        // the position of the concrete class in the known type list selects its serializer
        int instanceIndex = ComponentIdentityTypes.TYPES.indexOf(event.getClass());
        // indexOf matches the exact class only. A subclass or unlisted type gives -1, which is
        // written and then rejected by the default branch.
        writeInt(instanceIndex, out);

        // The case numbers must match the order of ComponentIdentityTypes.TYPES. Inserting or
        // reordering an entry changes how stored indices decode, and every new type needs a case
        // in both write and read.
        switch (instanceIndex) {
            case 0:
                ModuleCoordinatesSerializer.writeFields((ModuleCoordinates) event, out, visitedStrings);
                break;
            case 1:
                ModuleVersionIdSerializer.writeFields((ModuleVersionId) event, out, visitedStrings);
                break;
            case 2:
                ModuleVariantSerializer.writeFields((ModuleVariant) event, out, visitedStrings);
                break;
            case 3:
                ProjectPathEventIo.writeProjectPathEvent((ProjectPath) event, out, visitedStrings);
                break;
            case 4:
                BuildProjectEventIo.writeBuildProjectEvent((BuildProject) event, out, visitedStrings);
                break;
            case 5:
                VariantEventIo.writeVariantEvent((Variant) event, out, visitedStrings);
                break;
            case 6:
                VariantIndexEventIo.writeVariantIndexEvent((VariantIndex) event, out, visitedStrings);
                break;
            case 7:
                DisplayDescriptorSerializer.writeFields((DisplayDescriptor) event, out, visitedStrings);
                break;
            case 8:
                VariantDescriptorSerializer.writeFields((VariantDescriptor) event, out, visitedStrings);
                break;
            case 9:
                IndexedDescriptorSerializer.writeFields((IndexedDescriptor) event, out, visitedStrings);
                break;
            default:
                throw new IllegalStateException("Unexpected value: " + instanceIndex);
        }
    }

    static ComponentIdentity read(ScanInput in, List<String> visitedStrings) {
        // An index outside 0-9 ends in IllegalStateException rather than a guessed type.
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
