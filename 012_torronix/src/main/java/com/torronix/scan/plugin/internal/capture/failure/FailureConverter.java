/*
 * Converts a throwable into a flat tree in two passes. The first walks it, its cause and its
 * suppressed throwables depth first, giving each distinct one an index in the order reached. The
 * second builds one entry per throwable with its stack frames and its causes as those indexes.
 */
package com.torronix.scan.plugin.internal.capture.failure;

import com.torronix.scan.eventmodel.exception.ExceptionTree_1_0;
import com.torronix.scan.eventmodel.exception.Exception_2_0;
import com.torronix.scan.eventmodel.exception.StackFrame_1_1;

import java.util.ArrayList;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;

/**
 * A failure as the scan records it: the throwable and everything it was caused by, each once, the
 * first being the failure itself; causes are given by index.
 */
public final class FailureConverter {

    /**
     * Null for no failure.
     */
    public static ExceptionTree_1_0 convert(Throwable failure) {
        if (failure == null) {
            return null;
        }
        // Keyed by identity, so two distinct throwables that are equal still get separate entries.
        Map<Throwable, Integer> indexes = new IdentityHashMap<>();
        List<Throwable> all = new ArrayList<>();
        index(failure, indexes, all);
        List<Exception_2_0> exceptions = new ArrayList<>();
        for (Throwable throwable : all) {
            List<StackFrame_1_1> frames = new ArrayList<>();
            for (StackTraceElement element : throwable.getStackTrace()) {
                frames.add(new StackFrame_1_1(element.getClassName(), element.getMethodName(), element.getFileName(), element.getLineNumber(), null));
            }
            List<Integer> causes = new ArrayList<>();
            for (Throwable cause : causesOf(throwable)) {
                // The first pass walked the same causesOf lists, so every cause already has an
                // index here.
                causes.add(indexes.get(cause));
            }
            exceptions.add(new Exception_2_0(throwable.getClass().getName(), throwable.getMessage(), frames, causes, Collections.emptyMap(), Collections.emptyList()));
        }
        return new ExceptionTree_1_0(exceptions);
    }

    private static void index(Throwable throwable, Map<Throwable, Integer> indexes, List<Throwable> all) {
        // A throwable met again, such as a cause pointing back to its wrapper or one that is both
        // cause and suppressed, keeps its first index, which also ends cycles.
        if (indexes.containsKey(throwable)) {
            return;
        }
        // An index equals the list position. For A caused by B with C suppressed, A is 0, B is 1
        // and C is 2, and the failure itself is always 0.
        indexes.put(throwable, all.size());
        all.add(throwable);
        for (Throwable cause : causesOf(throwable)) {
            index(cause, indexes, all);
        }
    }

    private static List<Throwable> causesOf(Throwable throwable) {
        List<Throwable> causes = new ArrayList<>();
        // A throwable that names itself as its cause is not listed as its own cause, and the cause
        // comes before the suppressed ones, which fixes the index order.
        if (throwable.getCause() != null && throwable.getCause() != throwable) {
            causes.add(throwable.getCause());
        }
        Collections.addAll(causes, throwable.getSuppressed());
        return causes;
    }

    private FailureConverter() {
    }
}
