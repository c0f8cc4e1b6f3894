/*
 * Serializes an upload description to an ObjectOutput and rebuilds it from an ObjectInput using a
 * fixed, hand-written field order. The public write method emits the file spec, failure log path,
 * tool version, connection settings, URL, token and payload hash in sequence, and read consumes
 * them in the same sequence through paired private helpers. Each writeX helper has a readX
 * counterpart, so changing one side of a pair without the other shifts every later field and
 * corrupts the decode. Optional strings carry a boolean presence flag, and lists and byte arrays
 * carry an int length prefix.
 */
package com.torronix.scan.plugin.internal.publish.upload;

import com.torronix.scan.common.version.BuildAgentType;
import com.torronix.scan.common.version.BuildAgentVersion;
import com.torronix.scan.common.version.ReleaseChannel;
import com.torronix.scan.common.version.Version;
import com.torronix.scan.agent.transport.connection.ConnectionMode;
import com.torronix.scan.agent.transport.connection.ConnectionSpec;
import com.torronix.scan.agent.transport.connection.proxy.ProxySpec;

import edu.umd.cs.findbugs.annotations.SuppressFBWarnings;

import java.io.File;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.annotation.Nullable;

@SuppressFBWarnings("PATH_TRAVERSAL_IN")
public final class UploadSpec {

    final FileSpec files;
    final File globalFailureLog;
    final BuildAgentVersion buildAgentToolVersion;
    final ConnectionSpec connectionSpec;
    final String uploadUrl;
    final String uploadToken;
    /**
     * Kept as the array passed in, and serialized as an int length followed by the raw bytes.
     */
    final byte[] payloadSha512;

    public UploadSpec(
            FileSpec files,
            File globalFailureLog,
            BuildAgentVersion buildAgentToolVersion,
            ConnectionSpec connectionSpec,
            String uploadUrl,
            String uploadToken,
            byte[] payloadSha512
    ) {
        this.files = files;
        this.globalFailureLog = globalFailureLog;
        this.uploadUrl = uploadUrl;
        this.uploadToken = uploadToken;
        this.payloadSha512 = payloadSha512;
        this.buildAgentToolVersion = buildAgentToolVersion;
        this.connectionSpec = connectionSpec;
    }

    public static void write(ObjectOutput out, UploadSpec spec) throws IOException {
        writeFiles(out, spec.files);
        // The path is written in absolute form, so a relative log file is resolved against the
        // writing process's working directory; writeUTF throws if the modified UTF-8 form exceeds
        // 65535 bytes.
        out.writeUTF(spec.globalFailureLog.getAbsolutePath());
        writeToolVersion(out, spec.buildAgentToolVersion);
        writeConnectionSpec(out, spec.connectionSpec);
        out.writeUTF(spec.uploadUrl);
        out.writeUTF(spec.uploadToken);
        writePayload(out, spec.payloadSha512);
    }

    static UploadSpec read(ObjectInput in) throws IOException {
        // Java evaluates constructor arguments left to right, so each read call here consumes the
        // stream in the order write produced it.
        return new UploadSpec(
                readFiles(in),
                new File(in.readUTF()),
                readToolVersion(in),
                readConnectionSpec(in),
                in.readUTF(),
                in.readUTF(),
                readPayload(in)
        );
    }

    private static void writeFiles(ObjectOutput out, FileSpec files) throws IOException {
        out.writeUTF(files.directory.getAbsolutePath());
        out.writeUTF(files.baseName);
    }

    private static FileSpec readFiles(ObjectInput in) throws IOException {
        // The directory path is read before the base name, matching writeFiles.
        return FileSpec.of(new File(in.readUTF()), in.readUTF());
    }

    private static void writeToolVersion(ObjectOutput out, BuildAgentVersion buildAgentToolVersion) throws IOException {
        // The type is stored by enum constant name, so renaming a constant makes valueOf throw
        // IllegalArgumentException on data written with the old name.
        out.writeUTF(buildAgentToolVersion.type.name());
        out.writeUTF(buildAgentToolVersion.version.asString());
        out.writeUTF(buildAgentToolVersion.releaseChannel.asString());
    }

    private static BuildAgentVersion readToolVersion(ObjectInput in) throws IOException {
        return new BuildAgentVersion(
                BuildAgentType.valueOf(in.readUTF()),
                Version.parse(in.readUTF()),
                ReleaseChannel.parse(in.readUTF())
        );
    }

    private static void writeConnectionSpec(ObjectOutput out, ConnectionSpec connectionSpec) throws IOException {
        out.writeUTF(connectionSpec.mode.asString());
        writeProxies(out, connectionSpec.proxies);
        // The two flags are positional booleans that readConnectionSpec passes back to the
        // constructor in this order.
        out.writeBoolean(connectionSpec.primaryFlag);
        out.writeBoolean(connectionSpec.secondaryFlag);
    }

    private static ConnectionSpec readConnectionSpec(ObjectInput in) throws IOException {
        return new ConnectionSpec(
                ConnectionMode.parse(in.readUTF()),
                readProxies(in),
                in.readBoolean(),
                in.readBoolean()
        );
    }

    private static void writeProxies(ObjectOutput out, List<ProxySpec> proxies) throws IOException {
        // The count prefix tells readProxies how many entries follow, and an empty list writes
        // just 0.
        out.writeInt(proxies.size());
        for (ProxySpec proxy : proxies) {
            writeProxy(out, proxy);
        }
    }

    private static List<ProxySpec> readProxies(ObjectInput in) throws IOException {
        int numProxies = in.readInt();
        // A zero count yields the shared empty list, which is never added to because the loop does
        // not run; a negative count makes the ArrayList constructor throw
        // IllegalArgumentException.
        List<ProxySpec> proxies = numProxies == 0 ? Collections.emptyList() : new ArrayList<>(numProxies);
        for (int i = 0; i < numProxies; i++) {
            proxies.add(readProxy(in));
        }
        return proxies;
    }

    private static void writeProxy(ObjectOutput out, ProxySpec proxy) throws IOException {
        out.writeUTF(proxy.scheme);
        out.writeUTF(proxy.host);
        out.writeInt(proxy.port);
        writeNullableString(out, proxy.username);
        writeNullableString(out, proxy.password);
        // Username, password and non-proxy hosts may be null, so each uses the flag-prefixed
        // encoding.
        writeNullableString(out, proxy.nonProxyHosts.value());
    }

    private static ProxySpec readProxy(ObjectInput in) throws IOException {
        return new ProxySpec(
                in.readUTF(),
                in.readUTF(),
                in.readInt(),
                readNullableString(in),
                readNullableString(in),
                readNullableString(in)
        );
    }

    private static void writeNullableString(ObjectOutput out, @Nullable String value) throws IOException {
        // Null becomes a single false boolean; "x" becomes true followed by writeUTF("x").
        if (value == null) {
            out.writeBoolean(false);
        } else {
            out.writeBoolean(true);
            out.writeUTF(value);
        }
    }

    @Nullable
    private static String readNullableString(ObjectInput in) throws IOException {
        return in.readBoolean() ? in.readUTF() : null;
    }

    private static void writePayload(ObjectOutput out, byte[] payloadSha512) throws IOException {
        out.writeInt(payloadSha512.length);
        out.write(payloadSha512);
    }

    private static byte[] readPayload(ObjectInput in) throws IOException {
        // A negative length from the stream throws NegativeArraySizeException, and readFully
        // throws EOFException if fewer bytes than declared remain.
        byte[] bytes = new byte[in.readInt()];
        in.readFully(bytes);
        return bytes;
    }

}
