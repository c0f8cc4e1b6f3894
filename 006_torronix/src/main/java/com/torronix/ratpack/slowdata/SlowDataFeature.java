/*
 * Declares a toggle whose decorator wraps the application's handler. When the feature is enabled,
 * the decorator hooks each response so that, just before sending, a data-affinity request logs and
 * starts a two-second sleep. The request itself is always passed on to the wrapped handler
 * unchanged.
 */
package com.torronix.ratpack.slowdata;

import com.google.inject.Inject;
import com.google.inject.Singleton;
import com.torronix.obfuscation.KeepName;
import com.torronix.ratpack.affinity.Affinitized;
import com.torronix.ratpack.feature.Feature;

import java.time.Duration;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import ratpack.exec.Execution;
import ratpack.handling.Handler;
import ratpack.handling.HandlerDecorator;
import ratpack.registry.Registry;

@KeepName
public interface SlowDataFeature extends Feature {

    @Singleton
    class SlowDataDecorator implements HandlerDecorator {

        private static final Logger LOG = LoggerFactory.getLogger(SlowDataDecorator.class);
        private static final Duration DELAY = Duration.ofSeconds(2);

        private final SlowDataFeature feature;

        @Inject
        SlowDataDecorator(SlowDataFeature feature) {
            this.feature = feature;
        }

        @Override
        public Handler decorate(Registry serverRegistry, Handler rest) {
            return ctx -> {
                // The flag is read on each request, not once at construction.
                if (feature.isEnabled()) {
                    ctx.getResponse().beforeSend(r -> {
                        // A request counts as data traffic only if an Affinitized object is in the
                        // context registry and reports isData; without one, the value is false.
                        boolean slow = ctx
                            .maybeGet(Affinitized.class)
                            .map(Affinitized::isData)
                            .orElse(false);

                        if (slow) {
                            LOG.info("Delaying {} ...", ctx.getRequest().getUri());
                            Execution.sleep(DELAY).then(() -> LOG.info("Delaying {} done", ctx.getRequest().getUri()));
                        }

                    });
                }
                rest.handle(ctx);
            };
        }
    }
}
