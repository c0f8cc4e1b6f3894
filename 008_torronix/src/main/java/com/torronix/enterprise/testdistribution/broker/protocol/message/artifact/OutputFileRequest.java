package com.torronix.enterprise.testdistribution.broker.protocol.message.artifact;

import com.torronix.enterprise.testdistribution.common.protocol.Codec;

/**
 * The agent announces an output file of the session (a coverage or report file) and its size;
 * its content follows as file chunks.
 */
public final class OutputFileRequest implements BrokerMessage {

    public static final Codec<OutputFileRequest> INSTANCE = Codec.of(OutputFileRequest.class, (codecs, output, request) -> {
        output.writeString(request.path);
        output.writeVarLong(request.fileSize, true);
    }, (codecs, input) -> new OutputFileRequest(input.readString(), input.readVarLong(true)));

    private final String path;
    private final long fileSize;

    private OutputFileRequest(String path, long fileSize) {
        this.path = path;
        this.fileSize = fileSize;
    }

    public static OutputFileRequest of(String path, long fileSize) {
        return new OutputFileRequest(path, fileSize);
    }

    public String path() {
        return path;
    }

    public long fileSize() {
        return fileSize;
    }

    @Override
    public String toString() {
        return "OutputFileRequest{" + path + ", " + fileSize + " bytes}";
    }
}
