/*
 * Adds a look at the next token, without consuming it, to a parser that takes its input through
 * the non-blocking feeder.
 */
package com.torronix.scan.plugin.internal.dep.com.fasterxml.jackson.dataformat.smile.async;

import com.torronix.scan.plugin.internal.dep.com.fasterxml.jackson.core.JsonToken;
import com.torronix.scan.plugin.internal.dep.com.fasterxml.jackson.core.async.NonBlockingInputFeeder;

public interface NonBlockingParser extends NonBlockingInputFeeder
{
    public JsonToken peekNextToken();
}
