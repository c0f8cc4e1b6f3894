/*
 * Callback interface with a single no-argument void onComplete method.
 */
package com.torronix.scan.plugin.internal;

public interface ScanCompletionHandler {

  void onComplete();

}
