/*
 * Orders File objects by passing only their getName() strings to the wrapped SortComparator2, so
 * the parent folder plays no part in the order.
 */
package app.editor;

import java.io.File;
import java.util.Comparator;

import app.notes.SortComparator2;

public final class FileNameComparator implements Comparator {
    public final SortComparator2 comparator;

    public FileNameComparator(SortComparator2 sortComparator) {
        this.comparator = sortComparator;
    }

    @Override // java.util.Comparator
    public final int compare(Object first, Object second) {
        return this.comparator.compare(((File) first).getName(), ((File) second).getName());
    }
}
