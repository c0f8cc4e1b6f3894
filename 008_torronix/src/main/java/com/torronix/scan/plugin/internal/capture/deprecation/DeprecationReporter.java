/*
 * Listens for deprecated-usage progress details and turns each one into two build events: a
 * deprecation notice and a usage that points at it. The notice fields go into a NoticeKey and are
 * written first, because the id that write returns becomes the usage's notice reference. The usage
 * also carries stack trace fragment ids from the shared StackTraceRecorder and the owner reference
 * found in the progress context. Both writers emit through the same event sink, using each entry's
 * timestamp.
 */
package com.torronix.scan.plugin.internal.capture.deprecation;

import com.torronix.scan.eventmodel.DeprecatedUsage_1_1;
import com.torronix.scan.eventmodel.DeprecationNotice_1_1;
import com.torronix.scan.eventmodel.deprecation.DeprecatedUsageOwnerRef_1_0;
import com.torronix.scan.plugin.internal.events.BuildEventSink;
import com.torronix.scan.plugin.internal.keyed.EventWriter;
import com.torronix.scan.plugin.internal.keyed.KeySpec;
import com.torronix.scan.plugin.internal.keyed.SpecBuilder;
import com.torronix.scan.plugin.internal.keyed.SpecWriter;
import com.torronix.scan.plugin.internal.operations.listener.BuildOperationRegistry;
import com.torronix.scan.plugin.internal.operations.listener.ProgressListener;

import java.io.Serializable;
import java.util.Collections;
import java.util.List;
import java.util.Objects;
import java.util.function.Consumer;

import org.gradle.internal.featurelifecycle.DeprecatedUsageProgressDetails;

import com.torronix.enterprise.version.buildagent.BuildAgentVersion;
import com.torronix.enterprise.version.gradle.GradleVersions;

/**
 * Holds only static helpers; the private constructor keeps it from being instantiated.
 */
final class DeprecationReporter {

    private DeprecationReporter() {
    }

    /**
     * Builds both writers once, and the listener captures them, so every later progress event goes
     * through the same two writers and the same version flag. The intersection casts with
     * Serializable make the lambdas serializable.
     */
    static void register(BuildEventSink buildEventSink, BuildOperationRegistry operationRegistry, StackTraceRecorder stackTraceRecorder, BuildAgentVersion currentGradleVersion) {
        // Checked once per registration rather than per event; when false, every notice gets a
        // null documentation URL.
        final boolean documentationUrlAvailable = currentGradleVersion.isAtLeast(GradleVersions.DEPRECATION_DOCS_VERSION);
        // The emitting consumer casts the stored value back to NoticeKey and passes the entry's id
        // as the notice id, together with the five key fields.
        EventWriter noticeWriter = EventWriter.create((Consumer<EventWriter.Entry> & Serializable)
            eventWriterValue -> buildEventSink.emit(
                eventWriterValue.timestamp,
                new DeprecationNotice_1_1(eventWriterValue.id, ((NoticeKey) eventWriterValue.value).summary, ((NoticeKey) eventWriterValue.value).removalDetails, ((NoticeKey) eventWriterValue.value).type, ((NoticeKey) eventWriterValue.value).advice, ((NoticeKey) eventWriterValue.value).documentationUrl)
            ));
        // The spec lists the notice id, the contextual advice, every fragment id and, when
        // present, the owner id and type. It describes a usage to the writer, while the second
        // lambda emits the stored value as a new DeprecatedUsage_1_1.
        EventWriter usageWriter = EventWriter.createWithSpec((SpecWriter<DeprecatedUsage_1_1> & Serializable) (usage, spec) -> {
            spec.add(usage.notice);
            spec.add(usage.contextualAdvice);
            spec.addAll(usage.stackTraceFragments);
            // With no owner, nothing is added for it, so the spec ends after the fragment ids.
            if(usage.owner != null) {
                spec.add(usage.owner.id);
                spec.add(usage.owner.type);
            }
        }, (Consumer<EventWriter.Entry> & Serializable) eventWriteValue ->
            buildEventSink.emit(eventWriteValue.timestamp, new DeprecatedUsage_1_1(((DeprecatedUsage_1_1) eventWriteValue.value).notice, ((DeprecatedUsage_1_1) eventWriteValue.value).stackTraceFragments, ((DeprecatedUsage_1_1) eventWriteValue.value).contextualAdvice, ((DeprecatedUsage_1_1) eventWriteValue.value).owner))
        );

        operationRegistry.progress().onDetails(DeprecatedUsageProgressDetails.class, (ProgressListener<Object, DeprecatedUsageProgressDetails> & Serializable) (progressObserverContext, parentOperation, whenFinished, progressDetails) -> {
            // The owner reference may be absent from the context; a null owner is allowed by the
            // usage spec and passed through to the event.
            DeprecatedUsageOwnerRef_1_0 deprecatedUsageOwnerRef = progressObserverContext.find(DeprecatedUsageOwnerRef_1_0.class);

            // The notice must be written before the usage, since the usage is built from the
            // returned noticeId; whenFinished is passed to both writes.
            long noticeId = noticeWriter.write(new NoticeKey(
                progressDetails.getSummary(),
                progressDetails.getRemovalDetails(),
                progressDetails.getType(),
                progressDetails.getAdvice(),
                documentationUrl(documentationUrlAvailable, progressDetails)
            ), whenFinished);

            // Non-empty only for the USER_CODE_DIRECT type; every other type gets an empty list
            // and records nothing in the recorder.
            List<Long> stackTraceFragments = stackTraceIds(progressDetails, stackTraceRecorder);
            usageWriter.write(new DeprecatedUsage_1_1(noticeId, stackTraceFragments, progressDetails.getContextualAdvice(), deprecatedUsageOwnerRef), whenFinished);
        });
    }

    private static String documentationUrl(boolean documentationUrlAvailable, DeprecatedUsageProgressDetails progressDetails) {
        return documentationUrlAvailable ? progressDetails.getDocumentationUrl() : null;
    }

    private static List<Long> stackTraceIds(DeprecatedUsageProgressDetails progressDetails, StackTraceRecorder stackTraceRecorder) {
        return isUserCodeDirect(progressDetails) ? stackTraceRecorder.record(progressDetails.getStackTrace()) : Collections.emptyList();
    }

    private static boolean isUserCodeDirect(DeprecatedUsageProgressDetails progressDetails) {
        // The type must be non-null here, since equals is called on it.
        return progressDetails.getType().equals("USER_CODE_DIRECT");
    }

    /**
     * Value holding the five notice fields; equality and hashing cover all five, and writeTo lists
     * them to the spec builder.
     */
    private static final class NoticeKey implements KeySpec {
        private final String summary;
        private final String removalDetails;
        private final String type;
        private final String advice;
        private final String documentationUrl;

        private NoticeKey(String summary, String removalDetails, String type, String advice, String documentationUrl) {
            this.summary = summary;
            this.removalDetails = removalDetails;
            this.type = type;
            this.advice = advice;
            this.documentationUrl = documentationUrl;
        }

        @Override
        public void writeTo(SpecBuilder spec) {
            spec.add(summary);
            spec.add(removalDetails);
            spec.add(advice);
            spec.add(type);
            spec.add(documentationUrl);
        }

        @Override
        public boolean equals(Object that0) {
            if (this == that0)
                return true;
            if (!(that0 instanceof NoticeKey))
                return false;
            NoticeKey that = (NoticeKey) that0;
            // Summary, removal details and type are compared with equals on this side, so they
            // must be non-null; advice and URL go through Objects.equals and may be null.
            if (!this.summary.equals(that.summary))
                return false;
            if (!this.removalDetails.equals(that.removalDetails))
                return false;
            if (!this.type.equals(that.type))
                return false;
            if (!Objects.equals(this.advice, that.advice))
                return false;
            return Objects.equals(this.documentationUrl, that.documentationUrl);
        }

        @Override
        public int hashCode() {
            // Uses the same fields as equals, with the usual 31 multiplier; the two nullable
            // fields hash to 0 when null, so equal keys get equal hashes.
            int result = summary.hashCode();
            result = 31 * result + removalDetails.hashCode();
            result = 31 * result + type.hashCode();
            result = 31 * result + (advice != null ? advice.hashCode() : 0);
            return 31 * result + (documentationUrl != null ? documentationUrl.hashCode() : 0);
        }
    }
}
