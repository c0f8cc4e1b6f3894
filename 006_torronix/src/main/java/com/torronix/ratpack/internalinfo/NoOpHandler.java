/*
 * Handler whose handle method does nothing: it neither renders a response nor delegates.
 */
package com.torronix.ratpack.internalinfo;

import ratpack.handling.Context;
import ratpack.handling.Handler;

final class NoOpHandler implements Handler {
    @Override
    public void handle(Context ctx) throws Exception {}
}
