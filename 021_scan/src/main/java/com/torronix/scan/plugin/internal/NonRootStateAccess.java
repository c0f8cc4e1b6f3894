/*
 * Supplies state to agent code in non-root projects from the configuration, collectors, header
 * resolver, feedback reporter, access key registry, invocation id and Gradle user home given at
 * construction. Accessors that would need a full build state throw UnsupportedOperationException,
 * both directly and through the build cache and integration views. The check-in client is
 * transient: the first check-in action passed through the build cache view is kept in an
 * AtomicReference, and readObject rebuilds the client after deserialization and replays that
 * action on it.
 */
package com.torronix.scan.plugin.internal;

import com.torronix.develocity.agent.gradle.internal.StateAccess;
import com.torronix.enterprise.agent.b.e;
import com.torronix.scan.agent.a.b.i;

import edu.umd.cs.findbugs.annotations.SuppressFBWarnings;

import java.io.File;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.Serializable;
import java.util.concurrent.atomic.AtomicReference;

/**
 * A {@link StateAccess} implementation for non-root projects only.
 */
@SuppressFBWarnings(value = "DESERIALIZATION_GADGET", justification = "This is for Configuration Cache serialization")
public class NonRootStateAccess implements StateAccess, Serializable {

    private final com.torronix.develocity.agent.gradle.internal.b_2 lazyConfiguration;
    private final com.torronix.develocity.agent.a.a.d deprecationCollector;
    private final e accessKeyRegistry;
    private final i userSpecifiedHeadersResolver;
    private final com.torronix.scan.plugin.internal.l.b feedbackReporter;
    /**
     * Not serialized; recreated in readObject with the same arguments as in the constructor.
     */
    private transient com.torronix.enterprise.agent.a.c checkInClient;
    /**
     * Holds only the first action passed to the build cache check-in view, or null if none; it is
     * serialized with the instance so the action can be replayed.
     */
    private final AtomicReference<com.torronix.enterprise.agent.a.e> checkInAction;
    private final String buildInvocationId;
    private final File gradleUserHome;

    NonRootStateAccess(com.torronix.develocity.agent.gradle.internal.b_2 lazyConfiguration, com.torronix.develocity.agent.a.a.d deprecationCollector, i userSpecifiedHeadersResolver, com.torronix.scan.plugin.internal.l.b feedbackReporter, e accessKeyRegistry, String buildInvocationId, File gradleUserHome) {
        this.lazyConfiguration = lazyConfiguration;
        this.deprecationCollector = deprecationCollector;
        this.userSpecifiedHeadersResolver = userSpecifiedHeadersResolver;
        this.feedbackReporter = feedbackReporter;
        this.accessKeyRegistry = accessKeyRegistry;
        // Built the same way in readObject; the two constructions must stay in step or a
        // deserialized instance would hold a differently set up client.
        this.checkInClient = new com.torronix.enterprise.agent.a.c(accessKeyRegistry, null, feedbackReporter);
        this.checkInAction = new AtomicReference<>();
        this.buildInvocationId = buildInvocationId;
        this.gradleUserHome = gradleUserHome;
    }

    @Override
    public com.torronix.scan.plugin.internal.service.b getBuild() {
        throw new UnsupportedOperationException("Non-root projects don't have a full build state.");
    }

    /**
     * Checks in with the configured server, using this instance's own check-in client.
     */
    @Override
    public void initiateCheckInToDevelocityServer() {
        com.torronix.scan.agent.a.b.e connectionSettings = getLazyConfiguration().a.asConnectionSettings().a(com.torronix.scan.plugin.internal.p.e.b.a.CHECK_IN);
        // Passes the reporter, this instance's client and the check-in connection settings to a
        // static helper on service.b; getBuild cannot supply build state here because it always
        // throws.
        com.torronix.scan.plugin.internal.service.b.a(feedbackReporter, checkInClient, connectionSettings);
    }

    @Override
    public com.torronix.scan.plugin.internal.l.b getFeedbackReporter() {
        return feedbackReporter;
    }

    @Override
    public com.torronix.develocity.agent.gradle.internal.b_2 getLazyConfiguration() {
        return lazyConfiguration;
    }

    @Override
    public boolean isAutoApplied() {
        return false;
    }

    @Override
    public StateAccess.a getBuildCache() {
        // A new view is returned on each call, but every view reads the same enclosing fields, so
        // check-in actions from any of them reach the same client and AtomicReference.
        return new StateAccess.a() {
            @Override
            public com.torronix.scan.plugin.internal.service.b a() {
                throw new UnsupportedOperationException("Build cache state access doesn't have a full build state.");
            }

            @Override
            public e c() {
                return accessKeyRegistry;
            }

            @Override
            public com.torronix.develocity.agent.gradle.internal.b_2 d() {
                return getLazyConfiguration();
            }

            /**
             * Delegates to this instance's check-in client and remembers the first check-in action,
             * so it can be replayed after deserialization.
             */
            @Override
            public com.torronix.enterprise.agent.a.a_2 e() {
                return new com.torronix.enterprise.agent.a.a_2() {
                    @Override
                    public boolean a() {
                        return checkInClient.a();
                    }

                    @Override
                    public boolean a(com.torronix.enterprise.agent.a.e action) {
                        // compareAndSet keeps only the first action: a later call still reaches
                        // the client but is not recorded, and the action is recorded even if the
                        // client returns false.
                        checkInAction.compareAndSet(null, action);
                        return checkInClient.a(action);
                    }

                    @Override
                    public com.torronix.enterprise.agent.a.a.a.a.a b() throws com.torronix.enterprise.agent.a.b_2 {
                        // A b_2 thrown by the client passes straight to the caller.
                        return checkInClient.b();
                    }
                };
            }
        };
    }

    @Override
    public com.torronix.develocity.agent.a.a.d getDeprecationCollector() {
        return deprecationCollector;
    }

    @Override
    public i getUserSpecifiedHeadersResolver() {
        return userSpecifiedHeadersResolver;
    }

    @Override
    public StateAccess.b getIntegration() {
        // Exposes the build invocation id and Gradle user home given to the constructor; a()
        // throws like getBuild.
        return new StateAccess.b() {

            @Override
            public String b() {
                return buildInvocationId;
            }

            @Override
            public File c() {
                return gradleUserHome;
            }

            @Override
            public com.torronix.scan.plugin.internal.service.b a() {
                throw new UnsupportedOperationException("Integration configuration state access doesn't have a full build state.");
            }
        };
    }

    private void readObject(ObjectInputStream ois) throws IOException, ClassNotFoundException {
        // Restores the non-transient fields first, since the client built below needs
        // accessKeyRegistry and feedbackReporter.
        ois.defaultReadObject();
        checkInClient = new com.torronix.enterprise.agent.a.c(accessKeyRegistry, null, feedbackReporter);
        // When no action was recorded before serialization, the new client is left without one.
        if (checkInAction.get() != null) {
            checkInClient.a(checkInAction.get());
        }
    }
}
