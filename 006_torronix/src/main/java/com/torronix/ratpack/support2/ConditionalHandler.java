/*
 * Branches a Ratpack handler chain on a predicate that is checked for each request. It inserts
 * either the then handlers or the else handlers ahead of the rest of the chain.
 */
package com.torronix.ratpack.support2;

import ratpack.func.Predicate;
import ratpack.handling.Context;
import ratpack.handling.Handler;
import ratpack.handling.internal.ChainHandler;

/**
 * A public custom handler that inserts a "then" or "else" handler into the chain, based on a predicate.
 */
public final class ConditionalHandler implements Handler {

    private final Predicate<? super Context> predicate;
    private final Handler[] thenHandlers;
    private final Handler[] elseHandlers;

    private ConditionalHandler(Predicate<? super Context> test, Handler handler, Handler elseHandler) {
        this.predicate = test;
        // Both branches are turned into handler arrays once, here, instead of on each request.
        this.thenHandlers = ChainHandler.unpack(handler);
        this.elseHandlers = ChainHandler.unpack(elseHandler);
    }

    public static ConditionalHandler of(Predicate<? super Context> test, Handler handler, Handler elseHandler) {
        return new ConditionalHandler(test, handler, elseHandler);
    }

    @Override
    public void handle(Context ctx) throws Exception {
        // An exception thrown by the predicate leaves handle. The inserted handlers run next, and
        // the rest of the original chain is reached only if the last of them calls next.
        if (predicate.apply(ctx)) {
            ctx.insert(thenHandlers);
        } else {
            ctx.insert(elseHandlers);
        }
    }
}
