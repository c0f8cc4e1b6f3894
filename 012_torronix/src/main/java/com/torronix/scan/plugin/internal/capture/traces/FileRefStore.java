package com.torronix.scan.plugin.internal.capture.traces;

import com.torronix.scan.eventmodel.exception.StackFrame_1_1;
import com.torronix.scan.eventmodel.exception.StackTrace_1_0;
import com.torronix.scan.eventmodel.fileref.FileRef_1_0;
import com.torronix.scan.plugin.internal.fileref.FileRefRoots;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Keeps stack trace fragments and their frames once each, by id. A frame whose source file is
 * given by its full path, as for a build script, refers to that file through the build's file ref
 * roots.
 */
public final class FileRefStore {

    private final FileRefRoots fileRefRoots;
    private final Map<Object, Long> ids = new HashMap<>();
    private final Map<Long, StackFrame_1_1> frames = new LinkedHashMap<>();
    private final Map<Long, StackTrace_1_0> fragments = new LinkedHashMap<>();

    public FileRefStore(FileRefRoots fileRefRoots) {
        this.fileRefRoots = fileRefRoots;
    }

    public synchronized long fragmentId(List<StackTraceElement> fragment) {
        List<Long> frameIds = new ArrayList<>(fragment.size());
        for (StackTraceElement element : fragment) {
            frameIds.add(idOf(new StackFrame_1_1(element.getClassName(), element.getMethodName(), element.getFileName(), element.getLineNumber(), fileRef(element.getFileName())), frames));
        }
        return idOf(new StackTrace_1_0(frameIds), fragments);
    }

    private FileRef_1_0 fileRef(String fileName) {
        return fileName != null && new File(fileName).isAbsolute() ? fileRefRoots.fromFile(new File(fileName)).fileRef() : null;
    }

    private <T> long idOf(T value, Map<Long, T> table) {
        Long id = ids.get(value);
        if (id == null) {
            id = (long) ids.size() + 1;
            ids.put(value, id);
            table.put(id, value);
        }
        return id;
    }

    /**
     * Null when nothing was recorded.
     */
    public synchronized TraceSnapshot snapshot() {
        return fragments.isEmpty() ? null : new TraceSnapshot(new LinkedHashMap<>(frames), new LinkedHashMap<>(fragments));
    }
}
