package app.notes;

public final class Token {
    public final int length;
    public final String label;
    public final int start;
    public final String text;

    /**
     * The third argument is the length and the fourth is the label.
     */
    public Token(String str, int i, int i2, String str2) {
        this.text = str;
        this.start = i;
        this.label = str2;
        this.length = i2;
    }
}
