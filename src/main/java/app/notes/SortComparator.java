/*
 * Comparator whose mode picks the order: LibraryEntry by deletion time with newest first, File by
 * name, Entry by position, or the natural order of Comparable values.
 */
package app.notes;

import java.io.File;
import java.util.Comparator;

import app.entries.Entry;
import kotlin.comparisons.ComparisonsKt;

public final class SortComparator implements Comparator {
    public final int mode;

    public SortComparator(int sortMode) {
        this.mode = sortMode;
    }

    @Override // java.util.Comparator
    public final int compare(Object left, Object right) {
        switch (this.mode) {
            case 0:
                // The arguments are swapped to sort in descending order. compareValues puts null
                // before non-null, so with the swap, entries without a deletion time go last.
                return ComparisonsKt.compareValues(((LibraryEntry) right).info.getDeletedAt(), ((LibraryEntry) left).info.getDeletedAt());
            case 1:
                return ComparisonsKt.compareValues(((File) left).getName(), ((File) right).getName());
            case 2:
                Entry first = (Entry) left;
                Entry second = (Entry) right;
                // Equal keys compare as 0 whatever the positions; otherwise the lower position
                // sorts first.
                return first.key.equals(second.key) ? 0 : first.position < second.position ? -1 : 1;
            default:
                return ((Comparable) left).compareTo(right);
        }
    }
}
