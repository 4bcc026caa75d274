package app.notes;

/**
 * Equal when the rgb values match, so new instances can be compared.
 */
public final class CustomColor extends NoteColor {
    public final int rgb;

    public CustomColor(int rgb) {
        this.rgb = rgb;
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        return (obj instanceof CustomColor) && this.rgb == ((CustomColor) obj).rgb;
    }

    @Override
    public final int hashCode() {
        return Integer.hashCode(this.rgb);
    }

    @Override
    public final String toString() {
        return "Custom(rgb=" + this.rgb + ")";
    }
}
