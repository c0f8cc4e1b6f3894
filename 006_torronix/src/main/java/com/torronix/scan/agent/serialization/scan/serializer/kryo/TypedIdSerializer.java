/*
 * Writes and reads the TypedId stored in BzlAborted's owner field: the AbortTarget type first,
 * then the string id. There is no presence mask, so both parts are written on every call.
 */
package com.torronix.scan.agent.serialization.scan.serializer.kryo;

import com.torronix.scan.agent.serialization.scan.serializer.ScanInput;
import com.torronix.scan.agent.serialization.scan.serializer.ScanOutput;
import com.torronix.scan.model.aborted.AbortTarget;
import com.torronix.scan.model.aborted.TypedId;

import java.util.List;
import java.util.Map;

public class TypedIdSerializer {
  static void writeTypedId(TypedId event, ScanOutput out, Map<String, Integer> visitedStrings) {
    FieldWriter.writeEnum(event.type, out); // AbortTarget type
    FieldWriter.writeString(event.id, out, visitedStrings); // String id
  }

  static TypedId readTypedId(ScanInput in, List<String> visitedStrings) {
    // Passing AbortTarget.values() gives readEnum the constants to map the stored value back to.
    AbortTarget type = FieldReader.readEnum(AbortTarget.values(), in);
    String id = FieldReader.readString(in, visitedStrings);
    return new TypedId(type, id);
  }
}
