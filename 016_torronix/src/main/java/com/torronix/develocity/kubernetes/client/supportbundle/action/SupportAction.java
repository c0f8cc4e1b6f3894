package com.torronix.develocity.kubernetes.client.supportbundle.action;

import com.torronix.develocity.kubernetes.client.supportbundle.SupportActionExecutionContext;
import com.torronix.develocity.kubernetes.client.supportbundle.progress.ProgressObserver;

import java.io.OutputStream;

/**
 * One piece of a support bundle, written to its path in the bundle.
 */
public interface SupportAction {

    String outputPath();

    void writeTo(SupportActionExecutionContext context, OutputStream out) throws Exception;

    void reportProgress(ProgressObserver observer);
}
