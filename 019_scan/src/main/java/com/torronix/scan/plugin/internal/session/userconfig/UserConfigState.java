/*
 * Holds the mutable configuration state behind a user's build scan settings: event subjects,
 * listener lists, upload state, the publishing and terms settings, and several
 * UNSPECIFIED-initialized status fields. Fields are package-private and non-final where they
 * change, so classes in this package read and replace them directly. Completion callbacks are
 * stored as runnable/error-handler pairs in callbacks.
 */
package com.torronix.scan.plugin.internal.session.userconfig;

import com.torronix.scan.plugin.BuildResult;
import com.torronix.scan.plugin.PublishedBuildScan;
import com.torronix.scan.plugin.internal.collect.user.LifecycleEvent;
import com.torronix.scan.plugin.internal.collect.user.SettingsEvent;
import com.torronix.scan.plugin.internal.collect.user.StatusEvent;
import com.torronix.scan.plugin.internal.config.publish.DefaultPublishArbiterState;
import com.torronix.scan.plugin.internal.config.publish.PublishArbiterState;
import com.torronix.scan.plugin.internal.config.subject.DefaultSubject;
import com.torronix.scan.plugin.internal.config.subject.Subject;
import com.torronix.scan.plugin.internal.config.system.state.SystemState;
import com.torronix.scan.plugin.internal.config.terms.DefaultTermsSettings;
import com.torronix.scan.plugin.internal.config.terms.TermsSettings;
import com.torronix.scan.plugin.internal.config.upload.DefaultUploadState;
import com.torronix.scan.plugin.internal.config.upload.UploadState;

import java.util.function.Consumer;

/**
 * Mutable state behind the user's build scan configuration.
 */
final class UserConfigState {

    /**
     * Subjects carrying the build result, the published scan and the scan id to their subscribers.
     */
    final Subject<BuildResult> buildResultSubject = new DefaultSubject<>();
    final Subject<PublishedBuildScan> publishedBuildScanSubject = new DefaultSubject<>();
    final Subject<String> buildScanIdSubject = new DefaultSubject<>();

    /**
     * Two independent upload states, kept apart so the primary and secondary targets do not share
     * progress.
     */
    final UploadState primaryUploadState = new DefaultUploadState();
    final UploadState secondaryUploadState = new DefaultUploadState();

    /**
     * Both flags start true, so publishing and capture stay on until something sets them false.
     */
    boolean publishingEnabled = true;
    boolean buildScanEnabled = true;

    final TermsSettings settingsState = new DefaultTermsSettings();
    final SystemState systemState = SystemState.create();
    final PublishArbiterState arbiterState = new DefaultPublishArbiterState();

    final Listeners<LifecycleEvent> lifecycleSubject = new Listeners<>();
    final Listeners<StatusEvent> statusSubject = new Listeners<>();
    final Listeners<SettingsEvent> settingsSubject = new Listeners<>();

    /**
     * The consent, terms and publish state fields below all start UNSPECIFIED, which lets later
     * code tell "never set" apart from an explicit choice.
     */
    Consent consent = Consent.UNSPECIFIED;

    TermsState termsState = TermsState.UNSPECIFIED;

    /**
     * The publish state is split into a pending and a final value, each starting UNSPECIFIED.
     */
    PublishState pendingState = PublishState.UNSPECIFIED;

    PublishState finalState = PublishState.UNSPECIFIED;

    /**
     * Completion callbacks registered by the user, in the Callback pairs defined below.
     */
    final Listeners<Callback> callbacks = new Listeners<Callback>();

    /**
     * Pairs a callback with its own error handler, so a failure in one callback can be reported to
     * the consumer registered with it.
     */
    static final class Callback {
        final Runnable runnable;
        final Consumer<? super Throwable> onError;

        Callback(Runnable runnable, Consumer<? super Throwable> onError) {
            this.runnable = runnable;
            this.onError = onError;
        }
    }

}
