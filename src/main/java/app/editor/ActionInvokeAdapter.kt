package app.editor

import com.vallezo.android.sdk.extension.runIgnoringValue

/**
 * Führt je nach Art die Aktion aus oder reicht sie samt Argument an die
 * Bibliothek weiter.
 */
class ActionInvokeAdapter(private val action: () -> Unit,
                             private val kind: Int) :
   (Any?) -> Any? {
    /**
     * Kind 0 ignores p1 and runs the action itself. Other kinds pass both to runIgnoringValue.
     */
    override fun invoke(p1: Any?): Any? = when (kind) {
            0 -> { action(); Unit }
            else -> runIgnoringValue(action, p1)
        }
}
