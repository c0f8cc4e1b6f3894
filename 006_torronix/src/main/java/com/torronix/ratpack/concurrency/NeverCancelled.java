/*
 * Shared token that is never cancelled. Combining it with another token through or simply returns
 * the other token, so no composite is built.
 */
package com.torronix.ratpack.concurrency;

final class NeverCancelled implements CancellationToken {

    static final CancellationToken instance = new NeverCancelled();

    private NeverCancelled() {}

    @Override
    public boolean isCancelled() {
        return false;
    }

    @Override
    public CancellationToken or(CancellationToken cancellationToken) {
        return cancellationToken;
    }

}
