package adapter

import android.content.Context
import android.content.SharedPreferences
import android.content.res.Configuration
import app.editor.DeviceSupport
import app.editor.DialogHelper

/** The app's settings, kept in one SharedPreferences file; the getters hold the defaults. */
class Prefs(ctx: Context) {
    val sp: SharedPreferences = ctx.getSharedPreferences("ixlevel", Context.MODE_PRIVATE)

    /** "appearance": "system", "light" or "dark"; the system setting follows the night mode. */
    fun theme(): String = sp.getString("appearance", "system")!!

    fun isDark(ctx: Context): Boolean = when (theme()) {
        "dark" -> true
        "light" -> false
        else -> ctx.resources.configuration.uiMode and Configuration.UI_MODE_NIGHT_MASK == Configuration.UI_MODE_NIGHT_YES
    }

    fun eink(): Boolean = sp.getBoolean("eink", DeviceSupport.supported)
    fun zoom(): Float = sp.getFloat("zoom", 1f)
    /** Recently opened pages, newest first, as absolute paths. */
    fun recent(): List<String> = sp.getString("recent", "")!!.split('\n').filter { it.isNotEmpty() }
    fun paperBg(): String = sp.getString("background", "plain")!!
    fun penColor(): Int = sp.getInt("pen_color", DialogHelper.COLOR_PALETTE[0])
    fun markerColor(): Int = sp.getInt("marker_color", DialogHelper.MARKER_PALETTE[0])
    fun penWidth(): Float = sp.getFloat("pen_width", 2.5f)
    fun markerWidth(): Float = sp.getFloat("marker_width", 16f)
    /** What the pen's side button does: "eraser", "lasso", "marker" or "none". */
    fun penButton(): String = sp.getString("pen_button", "eraser")!!
    /** "adwaita" (narrow) or "rht" (wide) line metric. */
    fun lineMetric(): String = sp.getString("font_profile", "rht")!!
    fun setLastVault(path: String) = sp.edit().putString("vault", path).apply()
}
