/*
 * Carries what a forked upload process needs: files, failure log, tool versions, connection
 * settings, upload URL and token, and a SHA-512 byte array. write turns it into a flat, untagged
 * sequence of UTF strings, ints, booleans and raw bytes, which BackgroundUploadLauncher sends over
 * the child process's stdin. Because nothing is tagged, the order of writes is itself the format.
 */
package com.torronix.scan.plugin.internal.publish.upload;

import com.torronix.scan.buildagent.version.BuildAgentToolVersion;
import com.torronix.scan.client.http.ConnectionSpec;
import com.torronix.scan.client.http.request.ProxySettings;

import edu.umd.cs.findbugs.annotations.SuppressFBWarnings;

import java.io.File;
import java.io.IOException;
import java.io.ObjectOutput;
import java.util.List;

@SuppressFBWarnings("PATH_TRAVERSAL_IN")
public final class UploadSpec {

    final UploadFiles files;
    final File globalFailureLog;

    final String uploadUrl;
    final String uploadToken;

    final byte[] payloadSha512;
    final BuildAgentToolVersion buildAgentToolVersion;
    final ConnectionSpec connectionSpec;

    public UploadSpec(UploadFiles files, File globalFailureLog, BuildAgentToolVersion buildAgentToolVersion, ConnectionSpec connectionSpec, String uploadUrl, String uploadToken, byte[] payloadSha512) {
        this.files = files;
        this.globalFailureLog = globalFailureLog;
        this.uploadUrl = uploadUrl;
        this.uploadToken = uploadToken;
        this.payloadSha512 = payloadSha512;
        this.buildAgentToolVersion = buildAgentToolVersion;
        this.connectionSpec = connectionSpec;
    }

    /**
     * Each writeUTF throws NullPointerException on a null string and UTFDataFormatException above
     * 65535 encoded bytes, so every string written here must be non-null and within that bound.
     */
    public static void write(ObjectOutput out, UploadSpec spec) throws IOException {
        writeFiles(out, spec.files);
        // Absolute paths let the child resolve the same file regardless of its working directory.
        out.writeUTF(spec.globalFailureLog.getAbsolutePath());
        writeBuildAgentToolVersion(out, spec.buildAgentToolVersion);
        writeConnectionSpec(out, spec.connectionSpec);
        out.writeUTF(spec.uploadUrl);
        out.writeUTF(spec.uploadToken);
        writeSha512(out, spec.payloadSha512);
    }

    private static void writeFiles(ObjectOutput out, UploadFiles files) throws IOException {
        out.writeUTF(files.payloadFile.getAbsolutePath());
        out.writeUTF(files.payloadName);
    }

    private static void writeBuildAgentToolVersion(ObjectOutput out, BuildAgentToolVersion buildAgentToolVersion) throws IOException {
        // The tool type is written via name(), not the asString() form used for the versions.
        out.writeUTF(buildAgentToolVersion.toolType.name());
        out.writeUTF(buildAgentToolVersion.toolVersion.asString());
        out.writeUTF(buildAgentToolVersion.agentVersion.asString());

    }

    private static void writeConnectionSpec(ObjectOutput out, ConnectionSpec connectionSpec) throws IOException {
        out.writeUTF(connectionSpec.endpoints.baseUrl());
        writeProxies(out, connectionSpec.proxies);
        out.writeBoolean(connectionSpec.verifyHostname);
        out.writeBoolean(connectionSpec.verifyCertificate);
    }

    private static void writeProxies(ObjectOutput out, List<ProxySettings> proxies) throws IOException {
        // A count prefix, then six values per proxy: two proxies write 2 followed by twelve
        // values, and an empty list writes only 0.
        out.writeInt(proxies.size());
        for (ProxySettings proxy : proxies) {
            writeProxy(out, proxy);
        }
    }

    private static void writeProxy(ObjectOutput out, ProxySettings proxy) throws IOException {
        out.writeUTF(proxy.host);
        out.writeUTF(proxy.scheme);
        out.writeInt(proxy.port);
        out.writeUTF(proxy.username);
        out.writeUTF(proxy.password);
        out.writeUTF(proxy.proxyType.asString());
    }

    private static void writeSha512(ObjectOutput out, byte[] payloadSha512) throws IOException {
        // A length prefix comes before the raw bytes, so a 64-byte digest writes the int 64
        // followed by 64 bytes.
        out.writeInt(payloadSha512.length);
        out.write(payloadSha512);
    }
}
