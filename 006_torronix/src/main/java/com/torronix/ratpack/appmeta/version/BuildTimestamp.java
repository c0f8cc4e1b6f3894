/*
 * Supplies the time the application was built. In development it reuses the application start
 * time; otherwise it reads a timestamp from buildStamp.json in the server's base directory.
 */
package com.torronix.ratpack.appmeta.version;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.google.inject.Inject;
import com.google.inject.Singleton;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Instant;
import java.time.format.DateTimeFormatter;

import ratpack.server.ServerConfig;

@Singleton
public final class BuildTimestamp {

    public final Instant timestamp;

    public BuildTimestamp(Instant timestamp) {
        this.timestamp = timestamp;
    }

    @Inject
    public BuildTimestamp(ServerConfig serverConfig, AppStartTime appStartTime, ObjectMapper objectMapper) throws IOException {
        this.timestamp = readBuildTimestamp(serverConfig, appStartTime, objectMapper);
    }

    private static Instant readBuildTimestamp(ServerConfig serverConfig, AppStartTime serverStartTime, ObjectMapper objectMapper) throws IOException {
        // In development the file is not read at all, so the result equals AppStartTime.startTime.
        if (serverConfig.isDevelopment()) {
            return serverStartTime.startTime;
        }

        Path file = serverConfig.getBaseDir().file("buildStamp.json");
        JsonNode jsonNode = objectMapper.readTree(Files.readAllBytes(file));
        // The file must hold a top-level "timestamp" text field in ISO instant form; a missing or
        // unreadable file raises IOException out of the injected constructor.
        String timestamp = jsonNode.get("timestamp").textValue();
        return DateTimeFormatter.ISO_INSTANT.parse(timestamp, Instant::from);
    }


}
