package app.editor

import android.app.AlertDialog
import android.app.Dialog
import android.graphics.Color
import android.graphics.Typeface
import android.graphics.drawable.GradientDrawable
import android.graphics.drawable.StateListDrawable
import android.text.InputType
import android.view.Gravity
import android.view.View
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.ImageButton
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import io.github.ixlevel.ui.MainActivity
import kotlin.jvm.internal.Ref

/**
 * Dialoge, Bedienelemente und Farbpaletten für die [MainActivity].
 */
class DialogHelper(val activity: MainActivity, pal: ThemePalette) {
    /**
     * palette is read at each call, so swapping it affects only dialogs and views created
     * afterwards.
     */
    var palette = pal; val density = activity.resources.displayMetrics.density

    /** Basis-Builder im Theme der gerade aktiven Palette. */
    fun createBuilder() = AlertDialog.Builder(
        activity,
        if (palette.dark) android.R.style.Theme_Material_Dialog_Alert else android.R.style.Theme_Material_Light_Dialog_Alert
    )

    /**
     * Zeigt einen Einfach-Auswahldialog. Hat [checkedIndex] einen Wert ≥ 0, erscheint eine
     * Einzelauswahl; andernfalls eine einfache Liste. Ein Tippen ruft [onPick] mit dem Index auf.
     */
    fun showChoiceDialog(labels: List<String>, title: String, checkedIndex: Int, onPick: (Int) -> Any?) {
        val builder = createBuilder().setTitle(title)
        // A negative checkedIndex gives a plain list without a radio selection.
        if (checkedIndex >= 0) builder.setSingleChoiceItems(labels.toTypedArray(), checkedIndex, DialogButtonListener(0, onPick))
        else builder.setItems(labels.toTypedArray(), DialogButtonListener(1, onPick))
        val d = builder.setNegativeButton("Abbrechen", null).create()
        showCentered(d)
    }

    /**
     * Zeigt einen kompakten Farbraster-Dialog. Die aktuell gewählte Farbe wird
     * mit einem breiteren Rand hervorgehoben; ein Tippen ruft [onPick] mit der gewählten Farbe auf.
     */
    fun showColorPicker(title: String, colors: List<Int>, selected: Int?, onPick: (Int) -> Any?) {
        val grid = android.widget.GridLayout(activity).apply {
            // With five columns, ten colors fill two rows and five fill one.
            columnCount = 5
            val pad = dp(16)
            setPadding(pad, dp(12), pad, dp(4))
        }
        // The holder is filled only after create(). This works because swatches read it only when
        // tapped.
        val dialogHolder = Ref.ObjectRef<Any?>()
        for (color in colors) {
            grid.addView(View(activity).apply {
                background = GradientDrawable().apply {
                    shape = GradientDrawable.OVAL
                    // Alpha is forced to opaque, so half-transparent marker colors show fully
                    // opaque.
                    setColor(color or 0xFF000000.toInt()) // voll deckend
                    // The comparison ignores alpha. With selected null it compares against
                    // 0xFF000001.
                    val isSel = color or 0xFF000000.toInt() == ((selected ?: 1) or 0xFF000000.toInt())
                    // The border is black in high contrast or light palettes and white in dark
                    // ones, so the white swatch stays visible on light backgrounds.
                    setStroke(dp(if (isSel) 4 else 1), if (palette.highContrast || !palette.dark) 0xFF000000.toInt() else 0xFFFFFFFF.toInt())
                }
                layoutParams = android.widget.GridLayout.LayoutParams().apply {
                    width = dp(44); height = dp(44); setMargins(dp(6), dp(6), dp(6), dp(6))
                }
                setOnClickListener(ColorSwatchClickListener(onPick, color, dialogHolder))
            })
        }
        val d = createBuilder().setTitle(title).setView(grid).setNegativeButton("Abbrechen", null).create()
        dialogHolder.element = d
        showCentered(d)
    }

    /** Zeigt einen Bestätigungsdialog; Bestätigen ruft `onConfirm`. */
    fun showConfirmDialog(title: String, message: String, actionLabel: String, onConfirm: () -> Any?) {
        val d = createBuilder().setTitle(title).setMessage(message)
            .setPositiveButton(actionLabel, DialogButtonListener(2, onConfirm))
            .setNegativeButton("Abbrechen", null)
            .create()
        showCentered(d)
    }

    /** Erzeugt eine Trennlinie; im High-Contrast-Modus dicker. */
    fun createDivider(vertical: Boolean): View {
        val v = View(activity).apply { setBackgroundColor(palette.accentTextColor) }
        // Thickness is truncated and kept at least 1px. At density 2, normal mode gives 1px and
        // high contrast gives 3px. At density 0.75, normal mode would truncate to 0 and becomes
        // 1px.
        val thickness = if (palette.highContrast) {
            (1.5f * density).toInt().coerceAtLeast(1)
        } else {
            (0.6f * density).toInt().coerceAtLeast(1)
        }
        v.layoutParams = if (vertical) LinearLayout.LayoutParams(thickness, LinearLayout.LayoutParams.MATCH_PARENT)
        else LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, thickness)
        return v
    }

    /** Rechnet einen dp-Wert in Pixel des aktuellen Geräts um. */
    fun dp(v: Int) = (v * density).toInt()
    /** Kantenlänge der Schaltflächen in Pixeln. */
    fun buttonSize(): Int {
        val base = when {
            // High contrast takes precedence over the small-screen size.
            palette.highContrast -> 48
            activity.resources.configuration.smallestScreenWidthDp < 360 -> 42
            else -> 44
        }
        return dp(base)
    }

    /**
     * Erzeugt eine Symbol-Schaltfläche mit dem Symbol [iconName].
     * Tippen löst [onClick] aus; langes Drücken wird mit [description] behandelt.
     */
    fun createIconButton(iconName: String, description: String, onClick: (View) -> Any?): ImageButton {
        return ImageButton(activity).apply {
            setImageDrawable(ToolbarIcon(iconName, palette.textColor, dp(24), palette.iconStrokeWidth, density))
            background = roundedBackground(8f)
            contentDescription = description
            setPadding(dp(8), dp(8), dp(8), dp(8))
            layoutParams = LinearLayout.LayoutParams(buttonSize(), buttonSize())
            // Wrapped, so an action object that also serves other arities is called as a one-argument function.
            setOnClickListener(ClickDispatcher(2, { v: View -> onClick(v) }))
            setOnLongClickListener(LongClickListener(this@DialogHelper, description, 1))
        }
    }

    /** Abgerundetes Auswahl-Hintergrunddesign mit Zustandsumschaltung. */
    fun roundedBackground(radiusDp: Float): StateListDrawable = StateListDrawable().apply {
        // StateListDrawable uses the first matching state, so pressed wins over selected. The
        // empty state set must stay last as the fallback.
        addState(intArrayOf(android.R.attr.state_pressed), GradientDrawable().apply {
            setColor(palette.borderColor)
            // The radius is truncated to whole pixels.
            cornerRadius = (radiusDp * density).toInt().toFloat()
        })
        addState(intArrayOf(android.R.attr.state_selected), GradientDrawable().apply {
            setColor(if (palette.highContrast) Color.WHITE else palette.borderColor)
            cornerRadius = (radiusDp * density).toInt().toFloat()
            // Im High-Contrast-Modus: weiß mit schwarzer Umrandung
            if (palette.highContrast) setStroke(dp(2), Color.BLACK)
        })
        addState(intArrayOf(), GradientDrawable().apply {
            setColor(Color.TRANSPARENT)
        })
        // Außerhalb des High-Contrast-Modus kurz ausblenden, ohne Einblenden.
        if (!palette.highContrast) { setEnterFadeDuration(0); setExitFadeDuration(80) }
    }

    /**
     * Zeigt einen Dialog mit einem einzigen Text-Eingabefeld.
     * Bei Bestätigung über den Positiv-Button wird `onOk` mit dem eingegebenen Text aufgerufen.
     */
    fun showInputDialog(title: String, initial: String, positiveText: String, onOk: (String) -> Any?) {
        val input = EditText(activity).apply {
            setText(initial)
            selectAll()  // Markiert den Text zur schnellen Überschreibung
            inputType = InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_FLAG_CAP_SENTENCES
            setSingleLine()
        }
        val holder = FrameLayout(activity).apply {
            setPadding(dp(20), dp(8), dp(20), 0)
            addView(input)
        }

        val d = createBuilder().setTitle(title).setView(holder)
            .setPositiveButton(positiveText, DialogClickListener(input) { text: String -> onOk(text) })
            .setNegativeButton("Abbrechen", null)
            .create()

        // Tastatur beim Öffnen einblenden.
        d.window?.setSoftInputMode(
            android.view.WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE
        )
        showCentered(d)
        // The field is focused only after show(), once the dialog's views are attached.
        input.requestFocus()  // Fokus erst nach dem Anzeigen
    }

    /**
     * Zeigt den Dialog. Im High-Contrast-Modus ohne Animation und Abdunklung
     * und mit weißem, schwarz umrandetem Rahmen.
     */
    fun showCentered(d: Dialog) {
        // Window changes follow show(), because the dialog's content is installed when it is first
        // shown.
        d.show()
        if (palette.highContrast) {
            // Zero disables the window animation.
            d.window?.setWindowAnimations(0)
            d.window?.clearFlags(android.view.WindowManager.LayoutParams.FLAG_DIM_BEHIND)
            // Den Dialog-Rand als harten Kasten darstellen.
            d.window?.decorView?.let { decor ->
                (decor as? android.view.ViewGroup)?.getChildAt(0)?.background = GradientDrawable().apply {
                    setColor(Color.WHITE)
                    setStroke(dp(2), Color.BLACK)
                    cornerRadius = dp(6).toFloat()
                }
            }
        }
    }

    /** Erzeugt ein einzelnes Beschriftungslabel mit Text, Größe und optionalem Fett-Stil. */
    fun createLabel(t: String, sp: Float, color: Int = palette.textColor, bold: Boolean = false): TextView {
        return TextView(activity).apply {
            this.text = t
            setTextColor(color)
            textSize = sp
            if (bold) setTypeface(typeface, Typeface.BOLD)
        }
    }

    /** Erzeugt einen klickbaren, fett beschrifteten Text-Button. */
    fun createRowButton(text: String, onClick: () -> Any?): TextView {
        // High contrast uses black text instead of the accent color.
        return createLabel(text, 15f, if (palette.highContrast) Color.BLACK else palette.accentColor, true).apply {
            gravity = Gravity.CENTER; minHeight = buttonSize()
            setPadding(dp(14), 0, dp(14), 0)
            background = roundedBackground(8f)
            setOnClickListener(ClickDispatcher(3, onClick))
        }
    }

    /** Zeigt eine kurze Bildschirmmeldung über den Android-Toast an. */
    fun toast(msg: String) = Toast.makeText(activity, msg, Toast.LENGTH_SHORT).show()

    companion object {
        /** Farbraster für den Stift. */
        val COLOR_PALETTE = listOf(
            0xFF241F31.toInt(), 0xFF1C71D8.toInt(), 0xFFC01C28.toInt(), 0xFF26A269.toInt(), 0xFF9141AC.toInt(), // Dunkel, Blau, Rot, Grün, Violett
            0xFFE66100.toInt(), 0xFF986A44.toInt(), 0xFF5E5C64.toInt(), 0xFF007A87.toInt(), 0xFFFFFFFF.toInt()  // Orange, Braun, Grau, Blaugrün, Weiß
        )
        /** Markerfarben, halbtransparent (Alpha 110). */
        val MARKER_PALETTE = listOf(0x6EF6D32D, 0x6E8FF0A4, 0x6E99C1F1, 0x6EF66151, 0x6EDC8ADD)
    }
}
