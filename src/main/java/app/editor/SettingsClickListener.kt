/*
 * Handles clicks in settings dialogs for MainActivity. Kind 0 opens a folder picker at external
 * storage, kind 1 maps the clicked item index i to a setting, and any other kind opens the
 * download screen. Most boolean settings are flipped in the shared preferences and then
 * showSettings is called again; choice settings open a second dialog whose answer goes to
 * MainActions with a kind per setting.
 */
package app.editor

import android.content.DialogInterface
import android.os.Environment
import io.github.ixlevel.ui.MainActivity

class SettingsClickListener(private val activity: MainActivity, private val kind: Int) : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface?, i: Int) {
        when (kind) {
            0 -> FileUtils2.showFolderPicker(activity.ui, Environment.getExternalStorageDirectory(), EditorController(activity, 28))
            1 -> {
                when (i) {
                    0 -> {
                        val eink = !activity.prefs.eink()
                        activity.prefs.sp.edit().putBoolean("eink", eink).apply()
                        // turning e-ink mode on also enables the volume keys unless they are already on
                        if (activity.prefs.eink()) {
                            val einkMode = activity.prefs.eink()
                            // volume_keys defaults to the e-ink value, so with e-ink on an unset
                            // key already reads true and nothing is written; only a stored false
                            // is overwritten.
                            if (!activity.prefs.sp.getBoolean("volume_keys", einkMode)) {
                                activity.prefs.sp.edit().putBoolean("volume_keys", true).apply()
                            }
                        }
                        activity.applyTheme()
                    }
                    1 -> {
                        val labels = listOf("wie System", "hell", "dunkel")
                        val values = listOf("system", "light", "dark")
                        // The preselected index is the stored theme's position in values; a value
                        // not in the list gives -1.
                        activity.ui.showChoiceDialog(
                            labels, "Erscheinungsbild",
                            values.indexOf(activity.prefs.theme()), MainActions(activity, 7)
                        )
                    }
                    2 -> {
                        val sharedPrefs = activity.prefs.sp
                        // finger_draws defaults to false, while pen_always_draws and shapes
                        // default to true, so an unset key toggles away from that default.
                        val enabled = !sharedPrefs.getBoolean("finger_draws", false)
                        sharedPrefs.edit().putBoolean("finger_draws", enabled).apply()
                        activity.showSettings()
                    }
                    3 -> {
                        val sharedPrefs = activity.prefs.sp
                        val enabled = !sharedPrefs.getBoolean("pen_always_draws", true)
                        sharedPrefs.edit().putBoolean("pen_always_draws", enabled).apply()
                        activity.showSettings()
                    }
                    4 -> {
                        val sharedPrefs = activity.prefs.sp
                        val enabled = !sharedPrefs.getBoolean("shapes", true)
                        sharedPrefs.edit().putBoolean("shapes", enabled).apply()
                        activity.showSettings()
                    }
                    5 -> {
                        val labels = listOf("Radierer", "Lasso", "Marker", "keine Funktion")
                        val values = listOf("eraser", "lasso", "marker", "none")
                        // As with the theme, a stored pen button value outside the list preselects
                        // index -1.
                        activity.ui.showChoiceDialog(
                            labels, "Stiftknopf",
                            values.indexOf(activity.prefs.penButton()), MainActions(activity, 8)
                        )
                    }
                    6 -> {
                        val einkMode = activity.prefs.eink()
                        val sharedPrefs = activity.prefs.sp
                        // Same default as in the e-ink step: an unset volume_keys reads as the
                        // e-ink value, so the toggle stores its opposite.
                        val enabled = !sharedPrefs.getBoolean("volume_keys", einkMode)
                        sharedPrefs.edit().putBoolean("volume_keys", enabled).apply()
                        activity.showSettings()
                    }
                    7 -> {
                        val labels = listOf("Schmal", "Weit")
                        // Only "adwaita" preselects the first entry; any other stored metric,
                        // including an unknown one, preselects the second.
                        activity.ui.showChoiceDialog(
                            labels, "Zeilenma\u00df",
                            if (activity.prefs.lineMetric() != "adwaita") 1 else 0, MainActions(activity, 9)
                        )
                    }
                    8 -> activity.chooseVault(false)
                    9 -> {
                        val sharedPrefs = activity.prefs.sp
                        val enabled = !sharedPrefs.getBoolean("onyx_pen", false)
                        sharedPrefs.edit().putBoolean("onyx_pen", enabled).apply()
                        // This must run before the message is chosen, because inkSession is read
                        // straight after it.
                        activity.updateOnyxPen()
                        // A session after the update means the pen mode is on; the setting on
                        // without a session means the device cannot provide it.
                        val message = if (activity.inkSession != null) {
                            "Boox-Schnellschreiben an"
                        } else if (activity.prefs.sp.getBoolean("onyx_pen", false)) {
                            "Boox-Schnellschreiben auf diesem Ger\u00e4t nicht verf\u00fcgbar"
                        } else {
                            "Boox-Schnellschreiben aus"
                        }
                        activity.showToast(message)
                    }
                    else -> {}
                }
            }
            else -> activity.openDownload()
        }
    }
}
