package app.editor

/**
 * Führt je nach Art die Aktion aus oder reicht sie samt Argument an die
 * Bibliothek weiter.
 */
class ActionInvokeAdapter(private val action: () -> Unit,
                             private val kind: Int) :
   (Any?) -> Any? {
    /**
     * p1 is ignored and the action runs itself.
     */
    override fun invoke(p1: Any?): Any? { action(); return Unit }
}
