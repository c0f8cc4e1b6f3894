/*
 * Two fixed affinities, and only DATA reports true from isData.
 */
package com.torronix.ratpack.affinity;

public enum Affinity implements Affinitized {
    UI(false),
    DATA(true);

    private final boolean data;
    Affinity(boolean data) { this.data = data; }
    @Override
    public boolean isData() { return data; }
}
