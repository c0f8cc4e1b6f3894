/*
 * Holds the running application's audience, environment and unstable flag as one immutable value,
 * and offers guards that throw IllegalStateException when a mode test fails. The mode is built
 * once at startup by the module's singleton provider. Callers use matches to test an environment
 * and audience pair, and check or checkNotProd to stop code paths that must not run in a given
 * mode.
 */
package com.torronix.ratpack.appmeta.mode;

import com.torronix.enterprise.util.Preconditions2;

import java.util.function.Function;
import java.util.function.Predicate;

import static com.torronix.ratpack.appmeta.mode.Environment.PROD;

public final class ApplicationMode {

    public final Visibility audience;
    public final Environment environment;
    public final boolean unstable;

    public ApplicationMode(Visibility audience, Environment env, boolean unstable) {
        this.audience = Preconditions2.checkNotNull(audience);
        this.environment = Preconditions2.checkNotNull(env);
        this.unstable = unstable;
    }

    public boolean matches(Environment env, Visibility audience) {
        // The unstable flag is ignored here, so two modes that differ only in that flag both match
        // the same pair.
        return environment == env && this.audience == audience;
    }

    /**
     * The message function is called only when the predicate fails, so it can build its text from
     * this mode at no cost on the passing path.
     */
    public void check(Predicate<? super ApplicationMode> predicate, Function<ApplicationMode, String> errorMessage) {
        if (!predicate.test(this)) {
            throw new IllegalStateException(errorMessage.apply(this));
        }
    }

    public void checkNotProd(Function<ApplicationMode, String> errorMessage) {
        check(m -> m.environment != PROD, errorMessage);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }

        ApplicationMode that = (ApplicationMode) o;

        if (unstable != that.unstable) {
            return false;
        }
        if (audience != that.audience) {
            return false;
        }
        return environment == that.environment;

    }

    @Override
    public int hashCode() {
        int result = audience.hashCode();
        result = 31 * result + environment.hashCode();
        result = 31 * result + (unstable ? 1 : 0);
        return result;
    }

    @Override
    public String toString() {
        return "ApplicationMode{" +
            "audience=" + audience +
            ", env=" + environment +
            ", unstable=" + unstable +
            '}';
    }
}
