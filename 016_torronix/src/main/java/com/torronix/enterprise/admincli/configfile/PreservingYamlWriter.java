package com.torronix.enterprise.admincli.configfile;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Writes new YAML keeping the comments of the source: the comment lines at the top of the source,
 * and the comment lines above each top-level key, placed again above the same key. Comments of
 * keys that are gone are lost.
 */
final class PreservingYamlWriter {
    private static final Pattern TOP_LEVEL_KEY = Pattern.compile("^([^\\s#][^:]*):");

    private final List<String> header = new ArrayList<>();
    private final Map<String, List<String>> commentsByKey = new HashMap<>();

    void setSource(String yaml) {
        header.clear();
        commentsByKey.clear();
        List<String> pending = new ArrayList<>();
        boolean beforeFirstKey = true;
        for (String line : yaml.split("\\R", -1)) {
            Matcher key = TOP_LEVEL_KEY.matcher(line);
            if (line.startsWith("#")) {
                pending.add(line);
            } else if (line.isBlank() && beforeFirstKey && !pending.isEmpty()) {
                header.addAll(pending);
                header.add(line);
                pending.clear();
            } else if (key.find()) {
                beforeFirstKey = false;
                if (!pending.isEmpty()) {
                    commentsByKey.put(key.group(1).trim(), new ArrayList<>(pending));
                }
                pending.clear();
            } else if (!line.isBlank()) {
                pending.clear();
            }
        }
    }

    String render(String yaml) {
        StringBuilder out = new StringBuilder();
        header.forEach(line -> out.append(line).append('\n'));
        for (String line : yaml.split("\\R")) {
            Matcher key = TOP_LEVEL_KEY.matcher(line);
            if (key.find()) {
                commentsByKey.getOrDefault(key.group(1).trim(), List.of()).forEach(comment -> out.append(comment).append('\n'));
            }
            out.append(line).append('\n');
        }
        return out.toString();
    }
}
