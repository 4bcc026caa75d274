package app.entries;

/**
 * An item with a key and its position in a list.
 */
public final class Entry {
    public final Object key;
    public final int position;

    public Entry(Object key, int position) {
        this.key = key;
        this.position = position;
    }
}
