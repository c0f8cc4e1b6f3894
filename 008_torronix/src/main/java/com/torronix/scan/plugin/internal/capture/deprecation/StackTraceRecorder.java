/*
 * Turns a stack trace into a list of fragment ids by cutting it wherever frames switch between
 * org.gradle. classes and other classes, and handing each run to one FileRefStore for its id.
 * traceData later exports what that store has collected, so it reflects every record call made
 * before it.
 */
package com.torronix.scan.plugin.internal.capture.deprecation;

import com.torronix.scan.eventmodel.DeprecatedUsageTraceData_1_1;
import com.torronix.scan.plugin.internal.capture.traces.FileRefStore;
import com.torronix.scan.plugin.internal.capture.traces.TraceSnapshot;
import com.torronix.scan.plugin.internal.fileref.FileRefRoots;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Records stack traces as lists of fragment ids. Each trace is split into consecutive runs of
 * Gradle ({@code org.gradle.}) frames and non-Gradle frames, and each run is stored as one fragment.
 */
public final class StackTraceRecorder {

    /**
     * Shared by all record calls and read by traceData.
     */
    private final FileRefStore fileRefStore;

    public StackTraceRecorder(FileRefRoots fileRefFactory) {
        this.fileRefStore = new FileRefStore(fileRefFactory);
    }

    /**
     * Returns one id per fragment, in trace order; an empty trace gives an empty list.
     */
    public List<Long> record(List<StackTraceElement> stackTraceElements) {
        List<List<StackTraceElement>> fragments = splitByOrigin(stackTraceElements);
        List<Long> fragmentIds = new ArrayList<>(fragments.size());

        for (List<StackTraceElement> fragment : fragments) {
            fragmentIds.add(fileRefStore.fragmentId(fragment));
        }

        return fragmentIds;
    }

    /**
     * Example: frames a.A, org.gradle.B, org.gradle.C, d.D. At i=1 the origin flips, so [0,1) is
     * added and the open index moves to 1. At i=3 it flips again, adding [1,3). The tail [3,4) is
     * added after the loop, giving three fragments.
     */
    private List<List<StackTraceElement>> splitByOrigin(List<StackTraceElement> stackTraceElements) {
        if (stackTraceElements.isEmpty()) {
            return Collections.emptyList();
        }
        boolean openFragmentNotGradle = isNotGradleClass(stackTraceElements.get(0).getClassName());
        List<List<StackTraceElement>> fragments = new ArrayList<>();
        int openFragmentIndex = 0;

        for (int i = 0; i < stackTraceElements.size(); i++) {
            boolean currentNotGradle = isNotGradleClass(stackTraceElements.get(i).getClassName());
            if (openFragmentNotGradle != currentNotGradle) {
                // subList returns a view over the caller's list, not a copy.
                fragments.add(stackTraceElements.subList(openFragmentIndex, i));
                openFragmentNotGradle = !openFragmentNotGradle;
                openFragmentIndex = i;
            }
        }

        // The loop only closes a run when the next one starts, so the last run is added here.
        if (openFragmentIndex < stackTraceElements.size()) {
            fragments.add(stackTraceElements.subList(openFragmentIndex, stackTraceElements.size()));
        }
        return fragments;
    }

    private boolean isNotGradleClass(String className) {
        return !className.startsWith("org.gradle.");
    }

    public DeprecatedUsageTraceData_1_1 traceData() {
        TraceSnapshot snapshot = fileRefStore.snapshot();
        // A null snapshot gives null trace data instead of an empty object.
        return snapshot == null ? null : new DeprecatedUsageTraceData_1_1(
            snapshot.fragments,
            snapshot.fileRefs
        );
    }
}
