/*
 * Holds the parameters of one background upload and writes them as a flat sequence of primitive
 * values to an ObjectOutput; startUpload sends this encoding to the forked process's standard
 * input. No objects are serialized. Strings go through writeUTF, counts and ports through
 * writeInt, and optional strings as a presence boolean followed by the value. The reader must
 * consume fields in exactly the order write emits them, so reordering or adding a field changes
 * the format on both sides.
 */
package com.torronix.scan.plugin.internal.publish.background;

import com.torronix.enterprise.version.buildagent.BuildAgentToolVersion;
import com.torronix.scan.agent.http.ServerConfig;
import com.torronix.scan.agent.http.ServerUri;
import com.torronix.scan.agent.transport.http.proxy.ProxyConfig;

import edu.umd.cs.findbugs.annotations.SuppressFBWarnings;

import java.io.File;
import java.io.IOException;
import java.io.ObjectOutput;
import java.util.List;
import java.util.Map;

@SuppressFBWarnings("PATH_TRAVERSAL_IN")
public final class UploadRequest {

    final UploadFiles files;
    final File failureLog;
    final BuildAgentToolVersion toolVersion;
    final ServerConfig connectionSpec;
    final ServerUri uploadAddress;
    final String uploadToken;
    /**
     * The digest array is stored as given, not copied.
     */
    final byte[] payloadSha512;

    public UploadRequest(
        UploadFiles files,
        File globalFailureLog,
        BuildAgentToolVersion toolVersion,
        ServerConfig connectionSpec,
        ServerUri uploadAddress,
        String uploadToken,
        byte[] payloadSha512
    ) {
        this.files = files;
        this.failureLog = globalFailureLog;
        this.uploadAddress = uploadAddress;
        this.uploadToken = uploadToken;
        this.payloadSha512 = payloadSha512;
        this.toolVersion = toolVersion;
        this.connectionSpec = connectionSpec;
    }

    /**
     * Field order is: files, failure log path, tool version, connection spec, upload URI, token,
     * digest. writeUTF throws NullPointerException on null and UTFDataFormatException when the
     * encoded string exceeds 65535 bytes, so the token and every path must be non-null and within
     * that size.
     */
    public static void write(ObjectOutput out, UploadRequest request) throws IOException {
        writeFiles(out, request.files);
        out.writeUTF(request.failureLog.getAbsolutePath());
        writeToolVersion(out, request.toolVersion);
        writeConnectionSpec(out, request.connectionSpec);
        // toASCIIString percent-encodes any non-ASCII characters, so the URI survives as plain
        // ASCII.
        out.writeUTF(request.uploadAddress.toUri().toASCIIString());
        out.writeUTF(request.uploadToken);
        writeBytes(out, request.payloadSha512);
    }

    private static void writeFiles(ObjectOutput out, UploadFiles files) throws IOException {
        out.writeUTF(files.directory.getAbsolutePath());
        out.writeUTF(files.name);
    }

    private static void writeToolVersion(ObjectOutput out, BuildAgentToolVersion toolVersion) throws IOException {
        // The enum constant's name is written, so renaming a ToolType constant changes what the
        // reader receives.
        out.writeUTF(toolVersion.toolType.name());
        out.writeUTF(toolVersion.toolVersion.asString());
        out.writeUTF(toolVersion.agentVersion.asString());
    }

    private static void writeConnectionSpec(ObjectOutput out, ServerConfig connectionSpec) throws IOException {
        out.writeUTF(connectionSpec.address.asString());
        writeProxies(out, connectionSpec.settings.proxies);
        out.writeBoolean(connectionSpec.settings.allowUntrusted);
        out.writeBoolean(connectionSpec.publicServer);
        // The credential is optional. orNull turns an absent one into null, which is written as a
        // single false.
        writeNullableString(out, connectionSpec.settings.credential.orNull());
    }

    private static void writeProxies(ObjectOutput out, List<ProxyConfig> proxies) throws IOException {
        // The count prefix tells the reader how many proxy records follow. An empty list writes
        // only the int 0.
        out.writeInt(proxies.size());
        for (ProxyConfig proxy : proxies) {
            writeProxy(out, proxy);
        }
    }

    private static void writeProxy(ObjectOutput out, ProxyConfig proxy) throws IOException {
        out.writeUTF(proxy.protocol);
        out.writeUTF(proxy.host);
        out.writeInt(proxy.port);
        writeNullableString(out, proxy.username);
        writeNullableString(out, proxy.password);
        // A null nonProxyHosts is encoded like any other absent string, as a single false.
        if (proxy.nonProxyHosts == null) {
            writeNullableString(out, null);
        } else {
            writeNullableString(out, proxy.nonProxyHosts.asString());
        }
    }

    /**
     * Each header is written as its name, a value count, then that many values; an empty map
     * writes only 0.
     */
    private static void writeHeaders(ObjectOutput out, Map<String, List<String>> headers) throws IOException {
        out.writeInt(headers.size());
        for (Map.Entry<String, List<String>> e : headers.entrySet()) {
            out.writeUTF(e.getKey());
            out.writeInt(e.getValue().size());
            for (String v : e.getValue()) {
                out.writeUTF(v);
            }
        }
    }

    private static void writeNullableString(ObjectOutput out, String value) throws IOException {
        // For example, "abc" is written as true, then a two-byte length 3, then three bytes. A
        // null value is just one false byte.
        if (value == null) {
            out.writeBoolean(false);
        } else {
            out.writeBoolean(true);
            out.writeUTF(value);
        }
    }

    private static void writeBytes(ObjectOutput out, byte[] bytes) throws IOException {
        // A length prefix followed by the raw bytes: a 64-byte SHA-512 digest becomes the int 64
        // and then 64 bytes.
        out.writeInt(bytes.length);
        out.write(bytes);
    }
}
