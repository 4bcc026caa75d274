/*
 * ListRow holding one immutable string; EditorActionListener skips these rows when choosing what
 * to open.
 */
package app.editor;

public final class TextSegment extends ListRow {
    public final String text;

    public TextSegment(String rowText) {
        this.text = rowText;
    }
}
