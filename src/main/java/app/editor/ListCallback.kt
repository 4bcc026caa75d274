/*
 * Serves one list of library entries for three call shapes. With no argument it deletes each
 * entry's directory, and an Int index goes to elementOrNull. apply passes the list on with a
 * Boolean.
 */
package app.editor

import app.notes.LibraryEntry
import com.vallezo.android.sdk.extension.elementOrNull
import com.vallezo.android.sdk.reader.ReaderWakeupServiceBundle
import io.reactivex.functions.Function

internal class ListCallback(val list: List<LibraryEntry>) : Function<Any?, Any?>, (Any?) -> Any?, () -> Any? {
    override fun invoke(): Any? {
        for (h in list) h.dir.deleteRecursively()
        return Unit
    }
    override fun apply(value: Any): Any? = ReaderWakeupServiceBundle.listWhileAwake(list, value as Boolean)
    override fun invoke(value: Any?): Any? = elementOrNull(list, value as Int)
}
