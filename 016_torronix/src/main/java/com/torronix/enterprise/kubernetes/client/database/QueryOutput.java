package com.torronix.enterprise.kubernetes.client.database;

import com.torronix.nullability.Nullable;

/**
 * Where the result of a query goes: the console unless quiet, and a file unless noOutputFile.
 */
public record QueryOutput(boolean quiet, boolean noOutputFile, @Nullable String outputFile, @Nullable String kubeContext) {
}
