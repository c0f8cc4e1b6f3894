/*
 * Frames JSON messages over a socket. Each message is a 4-byte big-endian length followed by that
 * many bytes of Jackson-serialized JSON, capped at 1 MiB in both directions. Writes flush at once.
 * Reads apply a per-call timeout and restore the socket's previous timeout afterwards. The mapper
 * tolerates unknown, missing or null fields and unknown enum values, so the peer can add fields
 * without breaking reads.
 */
package com.torronix.idea.comm.connection;

import com.torronix.idea.comm.handshake.CommunicationException;
import com.torronix.scan.plugin.internal.dep.com.fasterxml.jackson.databind.DeserializationFeature;
import com.torronix.scan.plugin.internal.dep.com.fasterxml.jackson.databind.ObjectMapper;
import com.torronix.scan.plugin.internal.dep.com.fasterxml.jackson.module.paramnames.ParameterNamesModule;

import java.io.Closeable;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.nio.charset.StandardCharsets;
import java.time.Duration;

public class MessageChannel implements Closeable {

    private final Socket socket;
    private final DataInputStream input;
    private final DataOutputStream output;
    private final ObjectMapper objectMapper;

    MessageChannel(Socket socket) throws IOException {
        this.socket = socket;
        this.objectMapper = createObjectMapper();
        this.input = new DataInputStream(socket.getInputStream());
        this.output = new DataOutputStream(socket.getOutputStream());
    }

    void write(Object message) throws IOException {
        byte[] messageBytes = objectMapper.writeValueAsBytes(message);
        int length = messageBytes.length;
        // Checked before the length prefix is written, so an oversized message leaves the stream
        // framing intact.
        if (length > 1024 * 1024) {
            throw new CommunicationException("Invalid message length: " + length);
        }

        output.writeInt(length);
        output.write(messageBytes);
        output.flush();
    }

    <T> T read(Class<T> messageType, Duration timeout) throws IOException, CommunicationException {
        int oldTimeout = socket.getSoTimeout();
        try {
            // Bounds each blocking read below; a SocketTimeoutException from readInt or readFully
            // becomes a CommunicationException.
            socket.setSoTimeout((int) timeout.toMillis());
            int length = input.readInt();
            // Rejects zero, negative and over-limit lengths before allocating; e.g. a header of
            // 2,000,000 fails without creating a 2 MB buffer.
            if (length <= 0 || length > 1024 * 1024) {
                throw new CommunicationException("Invalid message length: " + length);
            }

            byte[] messageBytes = new byte[length];
            // Keeps reading until all length bytes arrive, or throws EOFException if the stream
            // ends first.
            input.readFully(messageBytes);

            String message = new String(messageBytes, StandardCharsets.UTF_8);
            return objectMapper.readValue(message, messageType);
        } catch (SocketTimeoutException e) {
            throw new CommunicationException("Timeout waiting for message", e);
        } finally {
            // Restored on every exit so later reads on the socket are not limited by this call's
            // timeout.
            socket.setSoTimeout(oldTimeout);
        }
    }

    private static ObjectMapper createObjectMapper() {
        ObjectMapper objectMapper = new ObjectMapper();
        objectMapper.registerModule(new ParameterNamesModule());
        objectMapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
        // A value the peer sends that this enum lacks deserializes as null instead of failing the
        // whole message.
        objectMapper.configure(DeserializationFeature.READ_UNKNOWN_ENUM_VALUES_AS_NULL, true);
        objectMapper.configure(DeserializationFeature.FAIL_ON_NULL_FOR_PRIMITIVES, false);
        objectMapper.configure(DeserializationFeature.FAIL_ON_MISSING_CREATOR_PROPERTIES, false);
        return objectMapper;
    }

    @Override
    public void close() {
        // Each close is attempted independently, so a failure on one stream does not stop the
        // socket from being closed.
        closeQuietly(input);
        closeQuietly(output);
        closeQuietly(socket);
    }

    private static void closeQuietly(Closeable input) {
        if (input != null) {
            try {
                input.close();
            } catch (IOException ignored) {
            }
        }
    }

}
