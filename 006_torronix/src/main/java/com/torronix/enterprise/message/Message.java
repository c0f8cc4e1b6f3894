package com.torronix.enterprise.message;

/**
 * A message sent over RPC, as its builders hand it out.
 */
public interface Message {
}
