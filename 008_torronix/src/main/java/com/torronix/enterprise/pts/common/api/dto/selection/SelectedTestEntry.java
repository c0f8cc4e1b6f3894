package com.torronix.enterprise.pts.common.api.dto.selection;

/**
 * The reason id under which the server lists selected test classes. A map key, written as the
 * id's decimal text.
 */
public final class SelectedTestEntry {

    private final int id;

    private SelectedTestEntry(int id) {
        this.id = id;
    }

    public static SelectedTestEntry of(int id) {
        return new SelectedTestEntry(id);
    }

    public static SelectedTestEntry valueOf(String id) {
        return of(Integer.parseInt(id));
    }

    public int getId() {
        return id;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof SelectedTestEntry && ((SelectedTestEntry) o).id == id;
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
