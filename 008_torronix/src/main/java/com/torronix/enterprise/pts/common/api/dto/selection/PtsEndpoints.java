package com.torronix.enterprise.pts.common.api.dto.selection;

import com.torronix.enterprise.version.buildagent.BuildToolType;

import java.util.Collections;
import java.util.EnumMap;
import java.util.Map;

/**
 * The selection endpoint of each build tool, relative to the server's selection base: "<id>",
 * or "<id>-debug" for the debug endpoints, which also answer with debug data. The caller adds
 * "/v2".
 */
public final class PtsEndpoints {

    public static final Map<BuildToolType, String> PTS_ENDPOINTS_BY_TOOL_TYPE = endpoints("");
    public static final Map<BuildToolType, String> PTS_DEBUG_ENDPOINTS_BY_TOOL_TYPE = endpoints("-debug");

    private PtsEndpoints() {
    }

    private static Map<BuildToolType, String> endpoints(String suffix) {
        Map<BuildToolType, String> endpoints = new EnumMap<>(BuildToolType.class);
        for (BuildToolType type : BuildToolType.values()) {
            endpoints.put(type, type.asString() + suffix);
        }
        return Collections.unmodifiableMap(endpoints);
    }
}
