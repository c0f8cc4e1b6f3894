/*
 * Sends test-acceleration reporter output to a Gradle Logger. The inherited reporter calls the
 * four level methods and four level checks, and each one delegates to the Logger method of the
 * same name. Event handlers here either log a fixed info message or pass a format with {}
 * placeholders to the inherited lazy helpers. Those helpers take a serializable supplier that
 * builds the argument array from the event.
 */
package com.torronix.enterprise.gradleplugin.testacceleration.internal;

import com.torronix.enterprise.gradleplugin.testacceleration.internal.reporting.ReportFormatting;
import com.torronix.enterprise.java.text.Plurals;
import com.torronix.enterprise.testacceleration.client.descriptor.TestExecutorDescriptor;
import com.torronix.enterprise.testacceleration.client.execution.TestDiscoveryFinishedEvent;
import com.torronix.enterprise.testacceleration.client.execution.TestDiscoveryStartedEvent;
import com.torronix.enterprise.testacceleration.client.executor.event.FileTransferFinishedEvent;
import com.torronix.enterprise.testacceleration.client.executor.event.FileTransferStartedEvent;
import com.torronix.enterprise.testacceleration.client.listener.AbstractLoggingReporter;
import com.torronix.enterprise.testacceleration.client.properties.UnsupportedSystemPropertiesEvent;
import com.torronix.enterprise.testacceleration.client.selection.TestSelectionReportWriter;

import java.io.Serializable;
import java.util.function.Function;
import java.util.function.Supplier;
import java.util.stream.Collectors;

import org.gradle.api.logging.Logger;

class LoggingTestAccelerationReporter extends AbstractLoggingReporter {

    /**
     * The only output sink; every level method and level check below reads it.
     */
    private final Logger logger;

    LoggingTestAccelerationReporter(Logger logger, TestSelectionReportWriter testSelectionReportWriter, boolean showStackTraces) {
        // The selection report writer and stack-trace flag go to the base class, and this class
        // never reads them again.
        super(testSelectionReportWriter, showStackTraces);
        this.logger = logger;
    }

    @Override
    protected void warn(String format, Object... args) {
        logger.warn(format, args);
    }

    @Override
    protected void lifecycle(String format, Object... args) {
        // Gradle's lifecycle level sits between warn and info, so these messages still show when
        // info output is off.
        logger.lifecycle(format, args);
    }

    @Override
    protected void info(String format, Object... args) {
        logger.info(format, args);
    }

    @Override
    protected void debug(String format, Object... args) {
        logger.debug(format, args);
    }

    @Override
    protected boolean isWarnEnabled() {
        return logger.isWarnEnabled();
    }

    @Override
    protected boolean isLifecycleEnabled() {
        return logger.isLifecycleEnabled();
    }

    @Override
    protected boolean isInfoEnabled() {
        return logger.isInfoEnabled();
    }

    @Override
    protected boolean isDebugEnabled() {
        return logger.isDebugEnabled();
    }

    @Override
    protected Object describeDiscoveryResult(TestDiscoveryFinishedEvent event) {
        // Hands back the result rendered by ReportFormatting instead of the raw result object.
        return ReportFormatting.format(event.result());
    }

    @Override
    public void onUnsupportedSystemProperties(UnsupportedSystemPropertiesEvent event) {
        // Example: with properties [a, b] and execution types whose display names are X and Y, the
        // second and third placeholders become 'a', 'b' and X and Y. A single property p gives
        // 'p'. The first placeholder is whatever Plurals.select returns for the property count,
        // either "" or "any of ".
        warnLazily("Passing {}{} via test.systemProperties is not supported for {} execution when using test distribution and will be ignored.",
            (Supplier<Object[]> & Serializable) () -> args(
                Plurals.select(event.propertyNames().size(), "", "any of "),
                event.propertyNames().stream().collect(Collectors.joining("', '", "'", "'")),
                event.executionTypes().stream().map((Function<UnsupportedSystemPropertiesEvent.ExecutionType, String> & Serializable) UnsupportedSystemPropertiesEvent.ExecutionType::displayName).collect(Collectors.joining(" and "))
            )
        );
    }

    @Override
    public void onTestDiscoveryStarted(TestDiscoveryStartedEvent event) {
        // A fixed message with no placeholders needs no argument supplier, so the plain info
        // method is used.
        info("Test discovery started");
    }

    @Override
    public void onWorkerJarTransferStarted(FileTransferStartedEvent event) {
        this.info("Uploading worker jar");
    }

    @Override
    public void onWorkerJarTransferFinished(FileTransferFinishedEvent event) {
        // The size is logged exactly as the event reports it, labelled as bytes.
        this.infoLazily("Uploaded worker jar with size {} bytes", (Supplier<Object[]> & Serializable) () -> args(
            event.size()
        ));
    }

    @Override
    public void onInputFileTransferStarted(FileTransferStartedEvent event) {
        this.infoLazily("Uploading input file {}", (Supplier<Object[]> & Serializable) () -> args(
            event.file()
        ));
    }

    @Override
    public void onInputFileTransferFinished(FileTransferFinishedEvent event) {
        this.infoLazily("Uploaded input file {} with size {} bytes", (Supplier<Object[]> & Serializable) () -> args(
            event.file(), event.size()
        ));
    }

    @Override
    public void onOutputFileTransferStarted(TestExecutorDescriptor executor, FileTransferStartedEvent event) {
        // The executor's display name identifies where the output file comes from. Upload messages
        // have no executor because the input handlers receive none.
        this.infoLazily("Receiving output file {} from {}", (Supplier<Object[]> & Serializable) () -> args(
            event.file(), executor.displayName()
        ));
    }

    @Override
    public void onOutputFileTransferFinished(TestExecutorDescriptor executor, FileTransferFinishedEvent event) {
        this.infoLazily("Finished receiving output file {} with size {} bytes from {}", (Supplier<Object[]> & Serializable) () -> args(
            event.file(), event.size(), executor.displayName()
        ));
    }

}
