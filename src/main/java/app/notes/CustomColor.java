/*
 * NoteColor carrying one packed RGB int, with value equality. Two instances are equal exactly when
 * rgb matches, and the hash is that int itself, so equal colors hash alike.
 */
package app.notes;

public final class CustomColor extends NoteColor {
    public final int rgb;

    public CustomColor(int rgb) {
        this.rgb = rgb;
    }

    @Override
    public final boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        return (other instanceof CustomColor) && this.rgb == ((CustomColor) other).rgb;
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
