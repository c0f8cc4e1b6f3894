package com.torronix.scan.plugin.internal.download;

import com.torronix.scan.plugin.internal.id.DigestSink;
import com.torronix.scan.plugin.internal.id.ValueHasher;

/**
 * Feeds the location, content type and content length of a download into a digest.
 */
final class DownloadSerializer implements ValueHasher {
    /**
     * Assumes only DownloadStartInfo values reach this hasher. Any other type throws
     * ClassCastException at the cast.
     */
    @Override
    public void hashInto(Object info, DigestSink sink) {
        sink.putString(((DownloadStartInfo) info).location.toString());
        sink.putString(((DownloadStartInfo) info).contentType);
        sink.putLong(((DownloadStartInfo) info).contentLength);
    }
}
