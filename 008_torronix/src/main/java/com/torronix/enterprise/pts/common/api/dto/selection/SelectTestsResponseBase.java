package com.torronix.enterprise.pts.common.api.dto.selection;

import java.util.Map;
import java.util.Set;

/**
 * The part of an answer that names the selected test classes, by reason.
 */
public interface SelectTestsResponseBase {

    Map<SelectedTestEntry, Set<SelectedTestInfo>> getSelectedTests();
}
