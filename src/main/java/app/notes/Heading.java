/*
 * NoteUtils variant for a heading that carries its level and compares by value. Equal levels mean
 * equal headings, hashCode returns the level, and toString prints, for example, Heading(level=2).
 */
package app.notes;

public final class Heading extends NoteUtils {
    public final int level;

    public Heading(int level) {
        this.level = level;
    }

    @Override
    public final boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        return (other instanceof Heading) && this.level == ((Heading) other).level;
    }

    @Override
    public final int hashCode() {
        return Integer.hashCode(this.level);
    }

    @Override
    public final String toString() {
        return "Heading(level=" + this.level + ")";
    }
}
