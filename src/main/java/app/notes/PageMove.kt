package app.notes

import kotlin.jvm.internal.Ref

/** Pflegt Reihenfolge, Ebenen und Hintergründe eines Kapitels, wenn Seiten dazukommen oder umbenannt werden. */
object PageMove {

    /** Setzt [targetID] hinter [sourceID] (sonst ans Ende) und übernimmt dessen Ebene und Hintergrund. */
    fun insertAtHomeLevel(data: PageData, titles: List<String>, targetID: String, sourceID: String?) {
        DeleteAction(titles, targetID, sourceID, Ref.IntRef(), 0).invoke(data)
    }

    /** Führt Reihenfolge, Ebene und Hintergrund unter dem neuen Namen weiter. */
    fun pageRenamed(data: PageData, old: String, new: String) {
        val i = data.order.indexOf(old)
        if (i >= 0) data.order[i] = new
        data.levels.remove(old)?.let { data.levels[new] = it }
        data.backgrounds.remove(old)?.let { data.backgrounds[new] = it }
    }
}
