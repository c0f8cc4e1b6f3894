/*
 * Serves the bound robots.txt text, but only in the public production mode; in every other mode
 * the handler simply passes each request on. The mode and the content are both fixed at
 * construction.
 */
package com.torronix.ratpack.robots;

import com.google.inject.Inject;
import com.google.inject.Singleton;
import com.torronix.ratpack.appmeta.mode.ApplicationMode;
import com.torronix.ratpack.appmeta.mode.Environment;
import com.torronix.ratpack.appmeta.mode.Visibility;

import java.util.Optional;

import ratpack.func.Action;
import ratpack.handling.Chain;
import ratpack.handling.Context;
import ratpack.handling.Handler;

@Singleton
public final class RobotsTxtHandler implements Action<Chain> {

    private static final String ROBOTS_TXT_PATH = "robots.txt";

    private final Optional<String> content;
    private final Handler handler;

    @Inject
    RobotsTxtHandler(Optional<RobotsTxt> robotsTxtOpt, ApplicationMode mode) {
        // Keeps only the text; an unbound RobotsTxt leaves this empty.
        this.content = robotsTxtOpt.map(r -> r.content);
        this.handler = mode.audience == Visibility.PUBLIC && mode.environment == Environment.PROD
            ? this::handle
            : Context::next;
    }

    public void handle(Context ctx) throws Exception {
        // Ratpack request paths have no leading slash, so this matches a request for /robots.txt.
        if (ROBOTS_TXT_PATH.equals(ctx.getRequest().getPath())) {
            // Only GET is mapped here; other paths fall through to the next handler.
            ctx.byMethod(s -> s.get(() ->
                ctx.render(content.orElse(null))));
        } else {
            ctx.next();
        }
    }

    public void register(Chain chain) throws Exception {
        chain.all(handler);
    }

    @Override
    public void execute(Chain chain) throws Exception {
        register(chain);
    }
}
