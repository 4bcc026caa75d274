/*
 * Three distinct NoteColor instances. YELLOW, WHITE and TRANSPARENT are not new objects but the
 * same ones as DOTTED, DASHED and SOLID.
 */
package app.notes;

public final class ColorPreset extends NoteColor {
    public static final ColorPreset DASHED = new ColorPreset();
    public static final ColorPreset DOTTED = new ColorPreset();
    public static final ColorPreset SOLID = new ColorPreset();
    public static final ColorPreset YELLOW = DOTTED;
    public static final ColorPreset WHITE = DASHED;
    public static final ColorPreset TRANSPARENT = SOLID;
}
