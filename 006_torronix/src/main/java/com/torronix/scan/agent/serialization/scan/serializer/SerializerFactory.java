package com.torronix.scan.agent.serialization.scan.serializer;

import com.torronix.enterprise.version.buildagent.BuildAgentToolVersion;

import java.io.OutputStream;

/**
 * Opens a writer for a whole event stream of one format.
 */
@FunctionalInterface
public interface SerializerFactory {

    EventSerializer create(BuildAgentToolVersion toolVersion, OutputStream out);
}
