package com.torronix.enterprise.pts.common.api.dto.selection;

/**
 * The reason id under which the server lists not selected test classes. A map key, written as the
 * id's decimal text.
 */
public final class NotSelectedTestEntry {

    private final int id;

    private NotSelectedTestEntry(int id) {
        this.id = id;
    }

    public static NotSelectedTestEntry of(int id) {
        return new NotSelectedTestEntry(id);
    }

    public static NotSelectedTestEntry valueOf(String id) {
        return of(Integer.parseInt(id));
    }

    public int getId() {
        return id;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof NotSelectedTestEntry && ((NotSelectedTestEntry) o).id == id;
    }

    @Override
    public int hashCode() {
        return id;
    }

    @Override
    public String toString() {
        return String.valueOf(id);
    }
}
