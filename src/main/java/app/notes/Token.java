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
    public Token(String str, int i, int i2, String str2) {
        this.label = str;
        this.endLabel = i;
        this.url = str2;
        this.end = i2;
    }
}
