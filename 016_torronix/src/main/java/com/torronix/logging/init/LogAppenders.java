package com.torronix.logging.init;

import org.apache.logging.log4j.Level;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.core.Appender;
import org.apache.logging.log4j.core.LoggerContext;
import org.apache.logging.log4j.core.config.Configuration;
import org.apache.logging.log4j.core.config.LoggerConfig;

/**
 * Attaches a log4j appender to a logger for a while.
 */
public final class LogAppenders {

    private LogAppenders() {
    }

    /**
     * Sends the events of the named logger at the given level and above to the appender, until the
     * returned handle is closed.
     */
    public static AutoCloseable attach(String loggerName, Level level, Appender appender, boolean additive) {
        LoggerContext context = (LoggerContext) LogManager.getContext(false);
        Configuration configuration = context.getConfiguration();
        appender.start();
        LoggerConfig loggerConfig = new LoggerConfig(loggerName, level, additive);
        loggerConfig.addAppender(appender, level, null);
        configuration.addLogger(loggerName, loggerConfig);
        context.updateLoggers();
        return () -> {
            configuration.removeLogger(loggerName);
            context.updateLoggers();
            appender.stop();
        };
    }
}
