package app.notes;

public final class Token {
    public final int end;
    public final String label;
    public final int endLabel;
    public final String url;

    /**
     * The link's label text, the index of the label's closing ']', the index just past the link,
     * and the target.
     */
    public Token(String labelText, int labelCloseIndex, int linkEnd, String target) {
        this.label = labelText;
        this.endLabel = labelCloseIndex;
        this.url = target;
        this.end = linkEnd;
    }
}
