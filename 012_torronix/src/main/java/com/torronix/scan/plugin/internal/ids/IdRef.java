package com.torronix.scan.plugin.internal.ids;

/**
 * The id an operation's events share, allocated when it starts from the id space of its kind and
 * read back when it finishes; the key says what it is the id of.
 */
public abstract class IdRef<K> {

    private final IdStore idStore;
    public final K key;
    private Long id;

    protected IdRef(IdStore idStore, K key) {
        this.idStore = idStore;
        this.key = key;
    }

    public final long allocateId() {
        id = idStore.allocate();
        return id;
    }

    public final long id() {
        if (id == null) {
            throw new IllegalStateException("No id allocated for " + key);
        }
        return id;
    }
}
