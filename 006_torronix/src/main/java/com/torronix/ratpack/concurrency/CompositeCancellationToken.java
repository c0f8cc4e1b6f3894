/*
 * Combines several tokens and reports cancelled as soon as any one of them does. It checks them in
 * iteration order and stops at the first; with no tokens it is never cancelled.
 */
package com.torronix.ratpack.concurrency;

final class CompositeCancellationToken implements CancellationToken {

    private final Iterable<? extends CancellationToken> tokens;

    CompositeCancellationToken(Iterable<? extends CancellationToken> tokens) {
        this.tokens = tokens;
    }

    @Override
    public boolean isCancelled() {
        for (CancellationToken token : tokens) {
            if (token.isCancelled()) {
                return true;
            }
        }
        return false;
    }
}
