/*
 * Serializes BzlAborted as a mask byte with three presence bits, owner (0), reason (1) and
 * description (2), followed by the payload of each set bit in that order. The owner is delegated
 * to TypedIdSerializer, which writes its enum type and string id with the same visited-strings
 * collection. Those nested strings therefore share the per-event string handling used for
 * description.
 */
package com.torronix.scan.agent.serialization.scan.serializer.kryo;

import com.torronix.scan.agent.serialization.scan.serializer.ScanInput;
import com.torronix.scan.agent.serialization.scan.serializer.ScanOutput;
import com.torronix.scan.model.aborted.BzlAborted;
import com.torronix.scan.model.aborted.TypedId;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ProblemSerializer extends BaseEventSerializer {

  public BzlAborted readEvent(ScanInput kin) {
    List<String> visitedStrings = new ArrayList<>();
    return readFields(kin, visitedStrings);
  }

  public void writeEvent(BzlAborted value, ScanOutput kout) {
    Map<String, Integer> visitedStrings = new HashMap<>();
    writeFields(value, kout, visitedStrings);
  }

  public static void writeFields(BzlAborted event, ScanOutput out, Map<String, Integer> visitedStrings) {
    byte fields = FieldFlags.pack(
      FieldWriter.isNotNull(event.owner),          // owner
      FieldWriter.isNonZero(event.reason),         // reason
      FieldWriter.isNotNull(event.description));   // description
    fields = FieldWriter.writeByte(fields, out);
    // Because the owner payload comes first, any change to TypedIdSerializer's layout shifts where
    // reason and description start in the stream.
    if (FieldFlags.isNonNull((short) fields, 0)) {
      TypedIdSerializer.writeTypedId(event.owner, out, visitedStrings);
    }
    if (FieldFlags.isNonNull((short) fields, 1)) {
      FieldWriter.writeInt(event.reason, out);
    }
    if (FieldFlags.isNonNull((short) fields, 2)) {
      FieldWriter.writeString(event.description, out, visitedStrings);
    }
  }

  public static BzlAborted readFields(ScanInput in, List<String> visitedStrings) {
    byte fields = FieldReader.readByte(in);

    TypedId owner = null;
    if (FieldFlags.isNonNull((short) fields, 0)) {
      owner = TypedIdSerializer.readTypedId(in, visitedStrings);
    }
    // Missing fields read back as a null owner, reason 0 and a null description; for example,
    // reason 0 with only a description writes bit 2 and then the string.
    int reason = 0;
    if (FieldFlags.isNonNull((short) fields, 1)) {
      reason = FieldReader.readInt(in);
    }
    String description = null;
    if (FieldFlags.isNonNull((short) fields, 2)) {
      description = FieldReader.readString(in, visitedStrings);
    }

    return new BzlAborted(
      owner,
      reason,
      description);
  }

  @Override
  public void write(Object value, ScanOutput kout) {
    writeEvent((BzlAborted) value, kout);
  }

  @Override
  public Object read(ScanInput kin) {
    return readEvent(kin);
  }
}
