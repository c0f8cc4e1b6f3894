/*
 * Single type that handles both client error statuses and uncaught server exceptions.
 */
package com.torronix.ratpack.error;

import ratpack.error.ClientErrorHandler;
import ratpack.error.ServerErrorHandler;

public interface ErrorHandler extends ClientErrorHandler, ServerErrorHandler {
}
