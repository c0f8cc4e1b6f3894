package com.torronix.scan.plugin.internal.id;

import java.util.Map;

/**
 * Consistently assigns IDs to associated values.
 *
 * IDs are scoped to the lifecycle of the ID mapper instance.
 *
 * @param <T> The ID mapper value type
 * @param <I> The ID type
 */
public interface IdMapper<T, I> {

    /**
     * Assign an ID to a provided value.
     *
     * @param value The value to associate an ID to
     * @return ID associated with provided value
     */
    I assign(T value);

    /**
     * Obtain an ID for the provided value. Assignment *may* occur if there is not
     * yet an ID defined for the associated value.
     *
     * @param value The value to obtain an ID for
     * @return ID associated with provided value
     */
    I getOrAssign(T value);

    /**
     * Get an ID for a provided value.
     *
     * @param value The value to obtain an ID for.
     * @return ID associated with provided value
     */
    I get(T value);

    /**
     * Remove the ID association implied by a value and return the removed ID
     * if the value has an ID assigned.
     *
     * @param value The value to dispose of.
     * @return The disposed ID
     */
    I remove(T value);

    /**
     * Current value-to-ID associations. DigestIdMapper returns a read-only view of its own map,
     * which changes as IDs are assigned or removed.
     */
    Map<T, I> asMap();
}
