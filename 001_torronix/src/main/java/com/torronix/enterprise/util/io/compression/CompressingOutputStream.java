package com.torronix.enterprise.util.io.compression;

import java.io.IOException;
import java.io.OutputStream;
import java.util.zip.GZIPOutputStream;

/**
 * Gzip-compresses what is written to it, in the form the scan readers open with GZIPInputStream.
 */
public final class CompressingOutputStream extends GZIPOutputStream {

    public CompressingOutputStream(OutputStream out) throws IOException {
        super(out, 8192);
    }
}
