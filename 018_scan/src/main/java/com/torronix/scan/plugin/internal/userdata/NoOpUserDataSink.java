/*
 * Accepts tags, values and links and discards them; PendingCapture.createNoOp wraps it in
 * validation.
 */
package com.torronix.scan.plugin.internal.userdata;

final class NoOpUserDataSink implements UserDataSink {
    @Override
    public final void addTag(String tag) {
        // nop
    }

    @Override
    public final void addValue(String name, String value) {
        // nop
    }

    @Override
    public final void addLink(String label, String url) {
        // nop
    }
}
