/*
 * Pairs an enum event type with a payload, checking at construction that the payload matches the
 * type's declared token.
 */
package com.torronix.enterprise.app.rpc.event;

public final class Event<E extends Enum<E> & EventType> {
    private final E type;
    private final Object data;

    private Event(E type, Object data) {
        this.type = type;
        this.data = data;
    }

    public E getType() {
        return type;
    }

    public Object getData() {
        return data;
    }

    public <T> T dataAs(Class<T> type) {
        return type.cast(data);
    }

    public static <E extends Enum<E> & EventType> Event<E> of(E type, Object data) {
        // Only the raw class is checked, so for a token of List<String> any List passes; a null
        // payload always fails isInstance and throws.
        if (type.getTypeToken().getRawType().isInstance(data)) {
            return new Event<>(type, data);
        }
        throw new IllegalStateException(data + " is not a " + type.getTypeToken().getType().getTypeName());
    }

    @Override
    public String toString() {
        return "Event{" +
            "type=" + type +
            ", data=" + data +
            '}';
    }
}
