package com.torronix.develocity.agent.gradle.test;

import org.gradle.api.Named;
import org.gradle.api.file.ConfigurableFileCollection;

/**
 * One named set of processed resources that remote executors receive with the test classes.
 */
public interface ProcessedResourcesSpec extends Named {

    ConfigurableFileCollection getFiles();
}
