/*
 * Holds the values for one background upload and serializes them field by field. write and read
 * use the same fixed order and must change together.
 */
package com.torronix.scan.plugin.internal.background;

import java.io.File;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;

/**
 * What the background process needs to upload one scan: its files, where to log failures, the
 * server, and the upload address and token the token request gave.
 */
public final class ForkSpec {

    public final UploadFiles upload;
    public final File globalFailureLog;
    public final String server;
    public final boolean allowUntrusted;
    public final String uploadUrl;
    public final String uploadToken;
    public final byte[] payloadSha512;

    public ForkSpec(UploadFiles upload, File globalFailureLog, String server, boolean allowUntrusted, String uploadUrl, String uploadToken, byte[] payloadSha512) {
        this.upload = upload;
        this.globalFailureLog = globalFailureLog;
        this.server = server;
        this.allowUntrusted = allowUntrusted;
        this.uploadUrl = uploadUrl;
        this.uploadToken = uploadToken;
        this.payloadSha512 = payloadSha512;
    }

    /**
     * Only the directory and base name of the upload files are written, and read rebuilds the file
     * names from them. writeUTF throws if a string is null or encodes to more than 65535 bytes.
     */
    public static void write(ObjectOutput out, ForkSpec spec) throws IOException {
        out.writeUTF(spec.upload.getDirectory().getAbsolutePath());
        out.writeUTF(spec.upload.getBaseName());
        out.writeUTF(spec.globalFailureLog.getAbsolutePath());
        out.writeUTF(spec.server);
        out.writeBoolean(spec.allowUntrusted);
        out.writeUTF(spec.uploadUrl);
        out.writeUTF(spec.uploadToken);
        // The checksum is written as a length prefix followed by the raw bytes.
        out.writeInt(spec.payloadSha512.length);
        out.write(spec.payloadSha512);
    }

    public static ForkSpec read(ObjectInput in) throws IOException {
        // Java evaluates arguments left to right, so the directory and the base name are read in
        // the order they were written.
        UploadFiles files = new UploadFiles(new File(in.readUTF()), in.readUTF());
        File log = new File(in.readUTF());
        String server = in.readUTF();
        boolean allowUntrusted = in.readBoolean();
        String uploadUrl = in.readUTF();
        String uploadToken = in.readUTF();
        // The array gets exactly the written length. readFully then fails at end of stream if
        // fewer bytes arrive.
        byte[] sha = new byte[in.readInt()];
        in.readFully(sha);
        return new ForkSpec(files, log, server, allowUntrusted, uploadUrl, uploadToken, sha);
    }
}
