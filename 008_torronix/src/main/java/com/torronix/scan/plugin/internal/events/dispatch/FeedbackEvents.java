/*
 * Defines a contract for recording feedback about issues, grouped by kind and name, and flushing
 * it later. It also holds enums that shape how messages are written to a FeedbackReporter.
 * FeedbackLayout either writes one reporter line per message, each optionally prefixed, or joins
 * all messages into a single line through ScanUtils.join.
 */
package com.torronix.scan.plugin.internal.events.dispatch;

import com.torronix.scan.issues.Issue;
import com.torronix.scan.plugin.internal.ScanUtils;
import com.torronix.scan.plugin.internal.feedback.FeedbackReporter;

import java.io.Serializable;
import java.util.Collection;
import java.util.List;
import java.util.function.Consumer;

public interface FeedbackEvents {

    enum FeedbackKind {
        TAG, LINK, VALUE
    }

    enum FeedbackLevel {
        /**
         * The WARNING prefix already ends in a space, so callers can put it directly in front of a
         * message.
         */
        NONE(""), WARNING("WARNING: ");

        final String prefix;

        FeedbackLevel(String prefix) {
            this.prefix = prefix;
        }
    }

    enum FeedbackLayout {
        PREFIX_EACH {
            @Override
            void report(FeedbackReporter reporter, Collection<String> messages, String prefix) {
                // With a null prefix each message is written unchanged; otherwise each line is the
                // prefix followed by the message.
                messages.forEach((Consumer<String> & Serializable) m -> reporter.line(prefix == null ? m : (prefix + m)));
            }
        },
        JOIN_WITH_PREFIX {
            @Override
            void report(FeedbackReporter reporter, Collection<String> messages, String prefix) {
                reporter.line(ScanUtils.join(messages, prefix));
            }
        };

        abstract void report(FeedbackReporter reporter, Collection<String> messages, String prefix);

        /**
         * Passes a null prefix, which PREFIX_EACH treats as no prefix and JOIN_WITH_PREFIX hands
         * on to ScanUtils.join.
         */
        void report(FeedbackReporter reporter, Collection<String> messages) {
            report(reporter, messages, null);
        }
    }

    void record(FeedbackKind kind, String name, List<Issue> issues);

    void flush();

}
