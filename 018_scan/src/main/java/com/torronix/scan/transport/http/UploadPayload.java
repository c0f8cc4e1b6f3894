package com.torronix.scan.transport.http;

import java.io.OutputStream;

public interface UploadPayload {

  /**
   * Returns the length of the payload content.
   */
  int getContentLength();

  /**
   * Writes out the content.
   */
  void writeTo(OutputStream out);

}
