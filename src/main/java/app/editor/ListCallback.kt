package app.editor

import actions.Action
import app.notes.LibraryEntry
import com.vallezo.android.sdk.extension.CollectionKt
import com.vallezo.android.sdk.reader.ReaderWakeupServiceBundle
import files.FileOps
import functions.Consumer2
import functions.Producer

internal class ListCallback(val list: List<LibraryEntry>) : Consumer2, Producer, Action {
    override fun run(): Any? {
        // Deletes each entry's dir in list order.
        for (h in list) FileOps.delete(h.dir)
        return Unit
    }
    /**
     * Throws ClassCastException unless value is a Boolean.
     */
    override fun apply(value: Any?): Any? = ReaderWakeupServiceBundle.b(list, value as Boolean)
    /**
     * Throws ClassCastException unless value is an Int.
     */
    override fun invoke(value: Any?): Any? = CollectionKt.a(list, value as Int)
}
