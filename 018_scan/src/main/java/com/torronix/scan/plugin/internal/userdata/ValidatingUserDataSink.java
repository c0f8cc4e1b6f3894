/*
 * Rejects bad input by throwing BuildScanException before anything reaches the delegate. It throws
 * for null tags, null value keys, null link labels or urls, and urls that don't parse or lack an
 * allowed scheme. It sits outermost in the chains built by PendingCapture, so these failures reach
 * the caller as exceptions rather than becoming warnings.
 */
package com.torronix.scan.plugin.internal.userdata;

import com.torronix.scan.plugin.BuildScanException;

import java.net.URI;
import java.net.URISyntaxException;
import java.util.Arrays;
import java.util.List;

final class ValidatingUserDataSink implements UserDataSink {

    private final static List<String> ALLOWED_SCHEMES = Arrays.asList("http", "https", "mailto");

    private final UserDataSink delegate;

    ValidatingUserDataSink(UserDataSink delegate) {
        this.delegate = delegate;
    }

    @Override
    public final void addTag(String tag) {
        requireNotNull(tag, "Build scan custom tag cannot be null.");
        delegate.addTag(tag);
    }

    @Override
    public final void addValue(String name, String value) {
        requireNotNull(name, "Build scan custom value key cannot be null.");
        // Only the key is checked; a null value is passed on.
        delegate.addValue(name, value);
    }

    @Override
    public final void addLink(String label, String url) {
        requireNotNull(label, "Build scan custom link label cannot be null.");
        requireNotNull(url, "Build scan custom link url cannot be null.");

        String message = "Build scan custom link url must be a well-formed http, https, or mailto URL (value: " + url + ").";
        URI uri;
        try {
            uri = new URI(url);
        } catch (URISyntaxException e) {
            throw new BuildScanException(message);
        }

        // A relative url such as /docs parses but has a null scheme, so it fails, and an ftp url
        // fails too; the list lookup is case-sensitive, so HTTP is rejected.
        String scheme = uri.getScheme();
        if (!ALLOWED_SCHEMES.contains(scheme)) {
            throw new BuildScanException(message);
        }

        delegate.addLink(label, url);
    }

    private static void requireNotNull(String value, String message) {
        if (value == null) {
            throw new BuildScanException(message);
        }
    }
}
