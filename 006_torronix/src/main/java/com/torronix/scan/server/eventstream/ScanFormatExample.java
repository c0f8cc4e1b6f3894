/*
 * main calls run once per build tool, each time with a hand-built list of events. run writes the
 * events to an in-memory byte stream, closes the writer, then reads the bytes back one event at a
 * time. Each decoded event is turned into JSON and compared with the JSON of the input event at
 * the same position. The codec registry is created once at class initialization and shared by all
 * four runs.
 */
package com.torronix.scan.server.eventstream;

import com.google.inject.Guice;
import com.torronix.enterprise.version.buildagent.BuildAgentToolVersion;
import com.torronix.enterprise.version.buildagent.BuildAgentVersion;
import com.torronix.enterprise.version.buildagent.BuildToolType;
import com.torronix.enterprise.version.buildagent.BuildToolVersion;
import com.torronix.ratpack.cache.CacheFactory;
import com.torronix.ratpack.json.DependencyModule;
import com.torronix.scan.agent.serialization.scan.event.SbtEventType;
import com.torronix.scan.agent.serialization.scan.event.ScanEvent;
import com.torronix.scan.agent.serialization.scan.event.VersionedEventType;
import com.torronix.scan.agent.serialization.scan.serializer.ScanSerializer;
import com.torronix.scan.agent.serialization.scan.types.BazelEventType;
import com.torronix.scan.agent.serialization.scan.types.MavenEventType;
import com.torronix.scan.buildevent.BuildFinished;
import com.torronix.scan.buildevent.BuildStarted;
import com.torronix.scan.buildevent.MavenUserTag;
import com.torronix.scan.bzl.buildevent.BzlBuildFinished;
import com.torronix.scan.bzl.buildevent.BzlBuildStarted;
import com.torronix.scan.eventmodel.BuildFinished_1_0;
import com.torronix.scan.eventmodel.BuildStarted_1_0;
import com.torronix.scan.eventmodel.EventData;
import com.torronix.scan.eventmodel.TaskFinished_1_0;
import com.torronix.scan.eventmodel.UserTag_1_0;
import com.torronix.scan.eventmodel.sbt.SbtBuildFinished_1_0;
import com.torronix.scan.eventmodel.sbt.SbtBuildStarted_1_0;
import com.torronix.scan.eventmodel.sbt.SbtUserTag_1_0;
import com.torronix.scan.eventmodel.task.TaskOutcome_1;
import com.torronix.scan.server.serialization.Format;
import com.torronix.scan.server.serialization.codec.CodecModule;
import com.torronix.scan.server.serialization.codec.EventSerializer;
import com.torronix.scan.server.serialization.codec.EventSerializerRegistry;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.List;

/**
 * Example of the scan format: writes a small scan per build tool with the agent's writer, reads it
 * back with the server's reader, decodes each event through the server's codec for the stream's format
 * and prints it as JSON.
 */
public final class ScanFormatExample {

    /**
     * The codecs as the server binds them: CodecModule, with the application's ObjectMapper and the
     * shared cache factory.
     */
    private static final EventSerializerRegistry CODECS = Guice.createInjector(new CodecModule(), new DependencyModule(),
        binder -> binder.bind(CacheFactory.class).toInstance(CacheFactory.INSTANCE)).getInstance(EventSerializerRegistry.class);

    public static void main(String[] args) throws IOException {
        // In each list, the fourth constructor argument counts up from 0 in list order, and each
        // tool uses its own event type enum.
        run(BuildToolType.MAVEN, Arrays.asList(
            new ScanEvent<>(MavenEventType.MVN_BUILD_STARTED_1_0, 1000, null, 0, new BuildStarted()),
            new ScanEvent<>(MavenEventType.MVN_USER_TAG_1_0, 1010, null, 1, new MavenUserTag("example")),
            new ScanEvent<>(MavenEventType.MVN_BUILD_FINISHED_1_0, 2000, null, 2, new BuildFinished(false, Arrays.asList()))));
        // Here and in the Bazel list, one event passes a non-null Long as the third argument, so
        // the round trip covers that case as well as null.
        run(BuildToolType.GRADLE, Arrays.asList(
            new ScanEvent<>(VersionedEventType.BUILD_STARTED_1_0, 1000, null, 0, new BuildStarted_1_0()),
            new ScanEvent<>(VersionedEventType.USER_TAG_1_0, 1010, null, 1, new UserTag_1_0("example")),
            new ScanEvent<>(VersionedEventType.TASK_FINISHED_1_0, 1020, 1500L, 2, new TaskFinished_1_0(1, ":build", TaskOutcome_1.SUCCESS)),
            new ScanEvent<>(VersionedEventType.BUILD_FINISHED_1_0, 2000, null, 3, new BuildFinished_1_0(null))));
        run(BuildToolType.BAZEL, Arrays.asList(
            new ScanEvent<>(BazelEventType.BZL_BUILD_STARTED_1_0, 1000, null, 0, new BzlBuildStarted("build", "/workspace")),
            new ScanEvent<>(BazelEventType.BZL_BUILD_FINISHED_1_0, 2000, 2500L, 1, new BzlBuildFinished(false))));
        run(BuildToolType.SBT, Arrays.asList(
            new ScanEvent<>(SbtEventType.SBT_BUILD_STARTED_1_0, 1000, null, 0, new SbtBuildStarted_1_0("1.10.7")),
            new ScanEvent<>(SbtEventType.SBT_USER_TAG_1_0, 1010, null, 1, new SbtUserTag_1_0("example")),
            new ScanEvent<>(SbtEventType.SBT_BUILD_FINISHED_1_0, 2000, null, 2, new SbtBuildFinished_1_0(false))));
    }

    /**
     * The raw ScanEvent cast below lets events with different data types go through writer.write.
     * The suppression covers that raw, unchecked use.
     */
    @SuppressWarnings({"unchecked", "rawtypes"})
    private static void run(BuildToolType tool, List<ScanEvent<?>> events) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ScanSerializer writer = new ScanSerializer(new BuildAgentToolVersion(tool, BuildToolVersion.parse("1.0"), BuildAgentVersion.parse("1.0")), out);
        events.forEach(event -> writer.write((ScanEvent) event));
        // The writer is closed before out is read, so out.size() and toByteArray() include
        // everything the writer emits up to close.
        writer.close();
        System.out.println(tool.displayName() + " scan, " + out.size() + " bytes:");

        // KryoScanEventReader reads V2 streams only.
        EventSerializer codec = CODECS.forFormat(Format.V2.eventDataFormat);
        // A one-element array, because a lambda can capture only effectively final locals. Its
        // element is the position of the next expected input event.
        int[] index = {0};
        // Reads from a copy of the written bytes. The second argument is 1 << 20 (1,048,576), and
        // the size callback ignores every value. try-with-resources closes the reader even when a
        // callback throws.
        try (EventStreamReader reader = new KryoScanEventReader(new ByteArrayInputStream(out.toByteArray()), 1 << 20, size -> { })) {
            // The loop body is empty, so reading continues while readNext returns true. The
            // comparison assumes one callback per event, in write order; an extra callback would
            // make events.get throw IndexOutOfBoundsException.
            while (reader.readNext((metadata, data, type) -> {
                // The EventData casts below throw ClassCastException if the codec returns any
                // other type.
                Object event = codec.deserialize(data, type);
                String json = new String(CODECS.jsonSerializer.serialize((EventData) event), StandardCharsets.UTF_8);
                // Compares JSON strings rather than objects, so the event classes need no equals
                // method. index advances here, once per event.
                boolean equal = json.equals(new String(CODECS.jsonSerializer.serialize((EventData) events.get(index[0]++).data), StandardCharsets.UTF_8));
                System.out.println("  " + metadata + " " + json + (equal ? " (equal)" : " (DIFFERENT)"));
            })) {
            }
        }
    }

    private ScanFormatExample() {
    }
}
