package app.notes;

/**
 * Three shared instances, compared by identity because equals is not overridden.
 */
public final class ColorPreset extends NoteUtils {
    public static final ColorPreset DASHED = new ColorPreset();
    public static final ColorPreset DOTTED = new ColorPreset();
    public static final ColorPreset SOLID = new ColorPreset();
}
