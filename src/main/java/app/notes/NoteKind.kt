package app.notes

/** Art eines Papierkorb-Eintrags; [tag] ist der Wert von "kind" in eintrag.json. */
enum class NoteKind(val tag: String) {
    BOOK("book"), CHAPTER("chapter"), PAGE("page")
}
