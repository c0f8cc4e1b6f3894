/*
 * Makes requests whose path matches a configured pattern end with a chosen HTTP status. handler()
 * returns a StatusCodeHandler built from the config when the feature is enabled, and otherwise
 * Handlers.next(), which passes each request on. Config maps slash-separated path patterns, in
 * which * matches one segment, to status codes. The handler tries the patterns in map iteration
 * order; the first match either renders an empty body with that status or throws, depending on
 * throwException, and a request matching none goes to the next handler.
 */
package com.torronix.ratpack.syntherror;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.torronix.obfuscation.KeepName;
import com.torronix.obfuscation.KeepProperties;
import com.torronix.ratpack.feature.ConfigurableFeature;

import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import ratpack.handling.Context;
import ratpack.handling.Handler;
import ratpack.handling.Handlers;
import ratpack.http.ClientErrorException;

@KeepName
public interface SyntheticErrorFeature extends ConfigurableFeature<SyntheticErrorFeature.Config> {
    default Handler handler() {
        return isEnabled() ? new StatusCodeHandler(conf().statusCodes, conf().throwException) : Handlers.next();
    }

    @KeepName
    @KeepProperties
    final class Config {
        private final Map<String, Integer> statusCodes;
        private final boolean throwException;

        @JsonCreator
        public Config(Map<String, Integer> statusCodes, boolean throwException) {
            // A null map is stored as is; only a non-null map has its keys checked.
            if (statusCodes != null) {
                for (String pathSpec : statusCodes.keySet()) {
                    // Patterns are compared against Ratpack's request path, which has no leading
                    // slash; "/a" splits into ["", "a"] and so could never match a path like "a".
                    if (pathSpec.startsWith("/")) {
                        throw new IllegalArgumentException("paths must not start with /");
                    }
                }
            }
            this.statusCodes = statusCodes;
            this.throwException = throwException;
        }

        public Map<String, Integer> getStatusCodes() {
            return statusCodes;
        }

        public boolean getThrowException() {
            return throwException;
        }
    }

    final class StatusCodeHandler implements Handler {
        private static final Logger LOG = LoggerFactory.getLogger(StatusCodeHandler.class);

        private final Map<String, Integer> statusCodes;
        private final boolean throwException;

        StatusCodeHandler(Map<String, Integer> statusCodes, boolean throwException) {
            this.statusCodes = statusCodes;
            this.throwException = throwException;
        }

        @Override
        public void handle(Context ctx) {
            String path = ctx.getRequest().getPath();

            // The first matching entry wins, so with overlapping patterns the map's iteration
            // order decides the status.
            for (Map.Entry<String, Integer> entry : statusCodes.entrySet()) {
                if (matchesPath(entry.getKey(), path)) {
                    int statusCode = entry.getValue();
                    LOG.info("Sending {} for path {}", statusCode, path);
                    ctx.getResponse().status(entry.getValue());

                    if (throwException) {
                        // A 4xx code is thrown as a ClientErrorException reporting that code; any
                        // other code becomes a RuntimeException whose message is the pattern.
                        if (statusCode >= 400 && statusCode < 500) {
                            throw new ClientErrorException("client error") {
                                @Override
                                public int getClientErrorCode() {
                                    return statusCode;
                                }
                            };
                        } else {
                            throw new RuntimeException(entry.getKey());
                        }
                    } else {
                        ctx.render("");
                    }
                    return;
                }
            }
            ctx.next();
        }

        private boolean matchesPath(String spec, String path) {
            String[] specSplit = spec.split("/");
            String[] pathSplit = path.split("/");
            if (specSplit.length != pathSplit.length) {
                return false;
            }

            for (int i = 0; i < specSplit.length; i++) {
                String specToken = specSplit[i];
                if (!specToken.equals("*") && !specToken.equals(pathSplit[i])) {
                    return false;
                }
            }

            return true;
        }
    }
}
