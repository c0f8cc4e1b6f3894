/*
 * Forwards every log call to a delegate BuildLogger, except that info messages are demoted to
 * debug level while a system property is set. The property is read again on every info call, so
 * toggling it at runtime changes behavior immediately.
 */
package com.torronix.enterprise.testacceleration.client.selection.coverage;

import com.torronix.scan.plugin.internal.logging.BuildLogger;

public final class ToggleableBuildLogger implements BuildLogger {
    private final BuildLogger delegate;

    public ToggleableBuildLogger(BuildLogger delegate) {
        this.delegate = delegate;
    }

    @Override
    public void debug(String msg) { delegate.debug(msg); }

    @Override
    public void debug(String msg, Throwable t) {
        delegate.debug(msg, t);
    }

    @Override
    public void log(LogCategory logCategory, String msg) {
        delegate.log(logCategory, msg);
    }

    @Override
    public void error(String s) {
        delegate.error(s);
    }

    @Override
    public void error(String msg, Throwable t) {
        delegate.error(msg, t);
    }

    @Override
    public void info(String msg) {
        // Boolean.getBoolean is true only when the property text equals "true" ignoring case. In
        // that case the message goes through this class's debug, which passes it to the delegate's
        // debug.
        if (Boolean.getBoolean("develocity.internal.testselection.enableVerboseUploadCoverageActionLogging")) {
            debug(msg);
        } else {
            delegate.info(msg);
        }
    }

    @Override
    public void info(String msg, Throwable tree) {
        // Same switch as the single-argument info, keeping the throwable when the message is
        // demoted to debug.
        if (Boolean.getBoolean("develocity.internal.testselection.enableVerboseUploadCoverageActionLogging")) {
            debug(msg, tree);
        } else {
            delegate.info(msg, tree);
        }
    }

    @Override
    public boolean isDebugEnabled() { return delegate.isDebugEnabled(); }
}
