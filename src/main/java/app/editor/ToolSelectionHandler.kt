/*
 * Kind 0 selects the tool, or opens its options if already active, except text and lasso; other
 * kinds save an eraser level, then select the tool.
 */
package app.editor

import io.github.ixlevel.ui.MainActivity
import widgets.ToolType

class ToolSelectionHandler(
    private val activity: MainActivity,
    private val tool: ToolType, private val kind: Int) : (Any?) -> Unit {
    override operator fun invoke(arg: Any?) {
        when (kind) {
            0 -> {
                // second click on an already-active tool opens its options
                if (activity.editor.tool == tool && tool != ToolType.TEXT
                    && tool != ToolType.LASSO
                ) {
                    activity.showToolOptions(tool)
                } else {
                    activity.setTool(tool)
                }
            }
            else -> {
                val level = arg as Int
                activity.prefs.sp.edit().putBoolean("eraser_point", level > 0).apply()
                if (level > 0) {
                    // Level 2 stores size 8; level 0 turns point erasing off and keeps the stored
                    // size.
                    val size = listOf(0f, 4f, 8f, 16f)[level]
                    activity.prefs.sp.edit().putFloat("eraser_size", size).apply()
                }
                activity.setTool(tool)
            }
        }
    }
}
