package com.torronix.enterprise.kubernetes.client.database;

import com.torronix.nullability.Nullable;

/**
 * The SQL to run: given inline, or the path of a file holding it. One of the two is set.
 */
public record QueryInput(@Nullable String query, @Nullable String queryFile) {
}
