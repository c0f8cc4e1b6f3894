package com.torronix.ratpack.validation;

import javax.validation.GroupSequence;
import javax.validation.groups.Default;

/**
 * Validation group sequence: {@link FirstValidationGroup} first, then {@link Default}.
 *
 * <p>
 * Groups are validated sequentially; once a constraint in a group fails, the following groups are not validated.
 * </p>
 */
@GroupSequence({ValidationSequence.FirstValidationGroup.class, Default.class})
public interface ValidationSequence {
    // Marker group: constraints tagged with it run before Default ones, and any failure here skips
    // the Default group.
    interface FirstValidationGroup {}
}
