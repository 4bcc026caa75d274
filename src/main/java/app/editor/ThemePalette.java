/*
 * Computes a fixed set of ARGB interface colors and an icon stroke width once, in the constructor,
 * from a dark flag and a high-contrast flag. All fields are final, so a theme change needs a new
 * palette.
 */
package app.editor;

import android.graphics.Color;

public final class ThemePalette {
    public final boolean dark;

    public final boolean highContrast;

    public final int bgColor;

    public final int bgAltColor;

    public final int surfaceColor;

    public final int textColor;

    public final int textMutedColor;

    public final int hintColor;

    public final int accentColor;

    public final int accentTextColor;

    public final int borderColor;

    public final int toolbarColor;

    public final int selectionColor;

    public final int dividerColor;

    public final int shadowColor;

    public final int highlightColor;

    public final int warningColor;

    public final int successColor;

    public final int iconColor;
    public final float iconStrokeWidth;

    /**
     * The dark flag selects the dark variants, but highContrast overrides it for every color.
     */
    public ThemePalette(boolean dark, boolean highContrast) {
        this.dark = dark;
        this.highContrast = highContrast;
        // -1 is opaque white as an Android color int, and -16777216 below is opaque black.
        this.bgColor = highContrast ? -1 : (dark ? Color.rgb(30, 30, 30) : Color.rgb(250, 250, 250));
        // bgAltColor has only two outcomes: white in high contrast or light mode, and the darker
        // grey only when dark without high contrast.
        this.bgAltColor = (highContrast || !dark) ? -1 : Color.rgb(36, 36, 36);
        this.surfaceColor = highContrast ? -1 : (dark ? Color.rgb(46, 46, 50) : Color.rgb(235, 235, 237));
        // In high contrast, textColor, accentColor, accentTextColor, warningColor and successColor
        // all become black, so these roles no longer differ by color.
        this.textColor = highContrast ? -16777216 : (dark ? Color.rgb(238, 238, 238) : Color.rgb(30, 30, 30));
        this.textMutedColor = highContrast ? Color.rgb(64, 64, 64) : (dark ? Color.rgb(154, 154, 154) : Color.rgb(119, 119, 119));
        this.hintColor = highContrast ? Color.rgb(96, 96, 96) : (dark ? Color.rgb(128, 128, 128) : Color.rgb(160, 160, 160));
        this.accentColor = highContrast ? -16777216 : (dark ? Color.rgb(120, 174, 237) : Color.rgb(28, 113, 216));
        this.accentTextColor = highContrast ? -16777216 : (dark ? Color.rgb(68, 68, 72) : Color.rgb(208, 208, 212));
        this.borderColor = highContrast ? Color.rgb(216, 216, 216) : (dark ? Color.rgb(58, 63, 74) : Color.rgb(221, 231, 246));
        this.toolbarColor = highContrast ? Color.rgb(240, 240, 240) : (dark ? Color.rgb(51, 51, 54) : Color.rgb(242, 242, 244));
        // Among the fields, only selectionColor has alpha in the normal themes (112 of 255 when
        // dark, 144 when light), so it tints what lies beneath. High contrast uses an opaque grey
        // instead.
        this.selectionColor = highContrast ? Color.rgb(208, 208, 208) : (dark ? Color.argb(112, 184, 155, 16) : Color.argb(144, 249, 229, 107));
        this.dividerColor = highContrast ? Color.rgb(168, 168, 168) : (dark ? Color.rgb(60, 60, 64) : Color.rgb(214, 224, 234));
        this.shadowColor = highContrast ? Color.rgb(112, 112, 112) : (dark ? Color.rgb(80, 80, 86) : Color.rgb(182, 198, 216));
        this.highlightColor = highContrast ? -1 : (dark ? Color.rgb(58, 51, 42) : Color.rgb(241, 233, 216));
        if (!highContrast) {
            Color.rgb(192, 28, 40);
        }
        this.iconColor = highContrast ? Color.rgb(80, 80, 80) : (dark ? Color.rgb(122, 122, 122) : Color.rgb(136, 136, 136));
        // warningColor ignores dark and uses one RGB value for both normal themes.
        this.warningColor = highContrast ? -16777216 : Color.rgb(230, 97, 0);
        this.successColor = highContrast ? -16777216 : (dark ? Color.rgb(143, 214, 168) : Color.rgb(38, 162, 105));
        // The stroke width is larger in high-contrast mode: 2.2 versus 1.8.
        this.iconStrokeWidth = highContrast ? 2.2f : 1.8f;
    }
}
