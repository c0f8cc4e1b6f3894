package com.torronix.scan.plugin.internal.resourceusage.data;

/**
 * What one process used in a sample (CPU percent or resident memory).
 */
public final class ProcessLoad<T> {

    public final ProcessInfo process;
    public final T value;

    public ProcessLoad(ProcessInfo process, T value) {
        this.process = process;
        this.value = value;
    }
}
