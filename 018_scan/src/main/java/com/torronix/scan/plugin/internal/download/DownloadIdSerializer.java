/*
 * Feeds a DownloadRequestInfo's location and the hash code of its type into a digest; the
 * operation id is left out.
 */
package com.torronix.scan.plugin.internal.download;

import com.torronix.scan.plugin.internal.id.DigestSink;
import com.torronix.scan.plugin.internal.id.ValueHasher;

final class DownloadIdSerializer implements ValueHasher {
    @Override
    public void hashInto(Object info, DigestSink sink) {
        sink.putString(((DownloadRequestInfo) info).location);
        sink.putInteger(((DownloadRequestInfo) info).type.hashCode());
    }
}
