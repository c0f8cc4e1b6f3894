/*
 * Builds a chain action that mounts a nested chain under a path binder built by the given builder
 * action.
 */
package com.torronix.ratpack.support2;

import ratpack.func.Action;
import ratpack.handling.Chain;
import ratpack.handling.Handlers;
import ratpack.path.PathBinder;
import ratpack.path.PathBinderBuilder;

public final class PathHandlers {
    public static Action<Chain> path(Action<? super PathBinderBuilder> path, Action<? super Chain> action) {
        // The false argument makes the binder non-exhaustive. Requests with more path segments
        // after the bound prefix still match and reach the nested chain.
        return chain -> chain.all(Handlers.path(PathBinder.of(false, path), chain.chain(action)));
    }

    private PathHandlers() {
    }
}
