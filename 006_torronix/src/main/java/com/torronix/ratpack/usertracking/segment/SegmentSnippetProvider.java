/*
 * Renders page content for an optional Segment event plus extra properties. NOOP returns empty
 * content for any input, and SegmentModule selects it when the feature is off.
 */
package com.torronix.ratpack.usertracking.segment;

import com.torronix.ratpack.template.RockerContent;

import java.io.IOException;
import java.util.Map;

import ratpack.api.Nullable;

public interface SegmentSnippetProvider {
    SegmentSnippetProvider NOOP = (segmentEvent, properties) -> RockerContent.EMPTY;

    RockerContent snippet(@Nullable SegmentEvent segmentEvent, Map<String, ?> properties) throws IOException;
}
