package com.torronix.scan.plugin.internal.operations.junitxml;

import com.torronix.junit.xml.streaming.parser.Dialect;

import java.io.File;

import org.gradle.api.internal.project.taskfactory.TaskIdentity;

/**
 * Progress details of a task that imports one JUnit XML report: the report, the task whose tests
 * it holds, and the dialect to read it in.
 */
public interface JUnitXmlReport {

    File getFile();

    TaskIdentity<?> getReferenceTask();

    Dialect getDialect();
}
